/*
 * Stand-in for the rich-text editor that Util.makeWYSIWYG names: tinyMCE.init leaves the text
 * areas plain.
 */
var tinyMCE = {
	init: function (settings) {
	}
};
