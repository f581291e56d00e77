// A new program: OnStart runs when it starts
function OnStart() {
	var lay = app.getLayout("linear", "");
	var txt = app.getTextView("Hello", -1, -1, "");
	lay.addChildToScript(txt);
	app.addLayout(lay);
}
