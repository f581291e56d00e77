// The launcher's own program (assets/<appName>.js): lists the programs in the app's folder, one folder each, and runs
// the one tapped as a child screen. The Wi-Fi IDE's commands reach it as OnIDE(cmd, arg); Save keeps the password
// that the IDE's login asks for in this program's settings.
var folder = "/sdcard/AndroidScript/", progs = [], list, pass;

function OnStart() {
	// The programs that ship (assets/sdcard) are copied into the folder; files already there are kept as the user left them
	app.runScriptFile("sdcard", folder, false);
	// They make the list; those the IDE adds come as onAdd
	JSON.parse(app.listAssets("/assets/sdcard", "", 0, "")).forEach(function(name) { Add(name.split("/")[0]); });
	var lay = app.getLayout("linear", "");
	list = app.getSelectList(progs.join(","), -1, -1, "");
	list.setClickCallback("list_OnClick");
	lay.addChildToScript(list);
	pass = app.getEditText("", -1, -1, "password");
	pass.setHintText("IDE password");
	lay.addChildToScript(pass);
	var save = app.getButton("Save", -1, -1, "");
	save.setClickHandler("save_OnClick");
	lay.addChildToScript(save);
	app.addLayout(lay);
}

function save_OnClick() {
	app.setPref("Password", pass.getPlainText());
}

function Add(name) {
	if (progs.indexOf(name) < 0) progs.push(name);
}

function Refresh() {
	list.populateItems(progs.join(","), ",");
}

function Run(file) {
	app.launchScreen(file, "", "");
}

function list_OnClick(name) {
	Run(folder + name + "/" + name + ".js");
}

function OnIDE(cmd, arg) {
	if (cmd == "onAdd") { Add(arg); Refresh(); }
	else if (cmd == "refresh") Refresh();
	else if (cmd == "run") list_OnClick(arg);
	else if (cmd == "sample") Run("/assets/samples/" + arg + ".js");
	else if (cmd == "exec") app.runScript("Exec", arg);
	else if (cmd == "demo") { app.writeTextFile(folder + "Demo.js", arg); Run(folder + "Demo.js"); }
	else if (cmd == "downloadspk") {
		var dl = app.getDataObject("nodialog");
		dl.setTitle("Refresh");
		dl.startDownload(arg, folder);
	}
}
