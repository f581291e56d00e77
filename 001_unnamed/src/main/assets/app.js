// The script side of the app: the calls the Java side makes into the page (_Run, _SafeRun, _Call, _map,
// OnCreate) and the call path app.X(...) / obj.X(...) -> prompt('#', "target.X\farg\farg...").
var _map = {};

function _Run(code) { return eval(code); }

function _SafeRun(code) {
	try { return eval(code); } catch (e) { console.error(e.message); }
}

// Calls a script function by name with `self` as this
function _Call(fn, self, args) {
	var f = typeof fn == "function" ? fn : window[fn];
	if (f) return f.apply(self, args);
}

function _Cmd(target, method, args) {
	var cmd = target + "." + method;
	for (var i = 0; i < args.length; i++) {
		var a = args[i];
		cmd += "\f" + (typeof a == "function" ? a.name : a && a._id ? a._id : a);
	}
	var r = prompt("#", cmd);
	return /^_o\d+$/.test(r) ? _Obj(r) : r;
}

// An object the app registered: each method call goes to Java under its id
function _Obj(id) {
	if (!_map[id]) _map[id] = window[id] = _Proxy(id, { _id: id });
	return _map[id];
}

function _Proxy(target, base) {
	return new Proxy(base, { get: function(t, m) {
		return m in t ? t[m] : function() { return _Cmd(target, m, arguments); };
	}});
}

var app = _Proxy("App", {});

function OnCreate(isNew, showDebug) {
	if (showDebug) prompt("#", "App.createDebugWindow");
	if (typeof OnStart == "function") OnStart();
	prompt("#", "_Start");
}
