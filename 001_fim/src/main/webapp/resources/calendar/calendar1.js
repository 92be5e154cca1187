/*
 * Stand-in for the date picker of the calendar's date fields (BasicHtmlEngine.render(InputCalendar)):
 * there is no picker; the date button puts the cursor into the field, where the date is typed as
 * dd/mm/yyyy.
 */
function calendar1(field) {
	this.field = field;
}

calendar1.prototype.popup_first = function () {
	this.field.focus();
};
