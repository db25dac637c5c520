/*
 * Page side of the prompt bridge. IpuMobile.execute(action, params, success, error) sends the prompt
 * "_$$_SafelyJsInterface:_" + {"obj":"PluginManager","func":"exec","args":[action, callbackId, JSON params]};
 * the plugin answers through IpuMobile.callback/error(callbackId, escaped text). Native events
 * (IpuMobile.triggerEvent, WadeMobile.event.back/home/menu) reach the page as DOM events on document.
 */
(function () {
	var PREFIX = "_$$_SafelyJsInterface:_";
	var callbacks = {};
	var seq = 0;

	function fire(name, data) {
		var event = document.createEvent("CustomEvent");
		event.initCustomEvent(name, false, false, data);
		document.dispatchEvent(event);
	}

	window.IpuMobile = {
		execute: function (action, params, success, error) {
			var id = "cb" + (++seq);
			callbacks[id] = { success: success, error: error };
			var args = params == null ? [] : [].concat(params);
			prompt(PREFIX + JSON.stringify({ obj: "PluginManager", func: "exec", args: [action, id, JSON.stringify(args)] }), "");
		},
		callback: function (id, data) {
			var cb = callbacks[id];
			if (cb && cb.success) {
				cb.success(unescape(data));
			}
		},
		error: function (id, msg) {
			var cb = callbacks[id];
			if (cb && cb.error) {
				cb.error(unescape(msg));
			} else {
				alert(unescape(msg));
			}
		},
		triggerEvent: function (name, data) {
			fire(name, data);
		}
	};

	window.WadeMobile = {
		event: {
			back: function () { fire("back"); },
			home: function () { fire("home"); },
			menu: function () { fire("menu"); }
		}
	};
})();
