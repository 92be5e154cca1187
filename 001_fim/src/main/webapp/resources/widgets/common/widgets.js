/*
 * Browser side of the widget windows. The page of a widget window holds one form named
 * "welearn" with the hidden fields scrollx, scrolly and (optionally) width; the generated
 * controls call the functions below.
 */

/* The form of the widget window. */
function widgetForm() {
	return document.forms['welearn'];
}

/* Stores the scroll position and the window width in the form and submits it. */
function doSubmit() {
	var form = widgetForm();
	if (!form) {
		return;
	}
	var x = window.pageXOffset != null ? window.pageXOffset : document.body.scrollLeft;
	var y = window.pageYOffset != null ? window.pageYOffset : document.body.scrollTop;
	if (form.elements['scrollx']) {
		form.elements['scrollx'].value = x;
	}
	if (form.elements['scrolly']) {
		form.elements['scrolly'].value = y;
	}
	if (form.elements['width'] && window.outerWidth) {
		form.elements['width'].value = window.outerWidth;
	}
	form.submit();
}

/*
 * Sends a command: the field of the given name gets the value ("true" if none is given) and the
 * form is submitted. A field that is not in the form is added as a hidden one.
 */
function command(name, value) {
	var form = widgetForm();
	if (!form) {
		return;
	}
	if (value == null) {
		value = 'true';
	}
	var field = form.elements[name];
	if (!field || field.length != null && field.tagName == null) {
		field = document.createElement('input');
		field.type = 'hidden';
		field.name = name;
		form.appendChild(field);
	}
	field.value = value;
	doSubmit();
}

/*
 * Opens a resource in the browser window or frame of the given name; width and height of -1
 * leave the size to the browser. The border is "none", "minimal" or anything else for the
 * browser's default decorations.
 */
function openWindow(url, name, width, height, border) {
	var features = [];
	if (width > 0) {
		features.push('width=' + width);
	}
	if (height > 0) {
		features.push('height=' + height);
	}
	if (border == 'none') {
		features.push('toolbar=no,location=no,menubar=no,status=no,scrollbars=yes,resizable=yes');
	} else if (border == 'minimal') {
		features.push('toolbar=no,location=no,menubar=no,status=yes,scrollbars=yes,resizable=yes');
	}
	var win = features.length > 0 ? window.open(url, name, features.join(',')) : window.open(url, name);
	if (win && win.focus) {
		win.focus();
	}
}

/*
 * Checks or unchecks every selection box of the table; selectionArray holds their names in the
 * form "name[index]" or "name".
 */
function doSelections(checked) {
	var form = widgetForm();
	if (!form || typeof selectionArray == 'undefined') {
		return;
	}
	for (var i = 0; i < selectionArray.length; i++) {
		var parts = /^(.*)\[(\d+)\]$/.exec(selectionArray[i]);
		var box = parts ? form.elements[parts[1]] : form.elements[selectionArray[i]];
		if (box && parts && box.length != null && box.tagName == null) {
			box = box[parseInt(parts[2], 10)];
		}
		if (box && !box.disabled) {
			box.checked = checked;
		}
	}
}

/* Restores the scroll position and the window width that the last submit stored. */
function restoreWindowState() {
	var form = widgetForm();
	if (!form) {
		return;
	}
	var x = form.elements['scrollx'] ? parseInt(form.elements['scrollx'].value, 10) : 0;
	var y = form.elements['scrolly'] ? parseInt(form.elements['scrolly'].value, 10) : 0;
	window.scrollTo(isNaN(x) ? 0 : x, isNaN(y) ? 0 : y);
	if (form.elements['width']) {
		var width = parseInt(form.elements['width'].value, 10);
		if (width > 0 && window.outerWidth && width != window.outerWidth) {
			window.resizeTo(width, window.outerHeight);
		}
	}
}
