/* Page side of the Cordova bridge: cordova.exec hands a plugin call to the CordovaWebView's
   window._cordovaNative.exec; the web view answers through cordova.callbackFromNative. */
(function () {
    var callbacks = {};
    var nextId = 1;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            if (success || fail) {
                callbacks[callbackId] = {success: success, fail: fail};
            }
            if (!window._cordovaNative) {
                if (fail) {
                    fail("no Cordova bridge in this web view");
                }
                return;
            }
            window._cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
        },
        callbackFromNative: function (callbackId, ok, status, args, keepCallback) {
            var callback = callbacks[callbackId];
            if (!callback) {
                return;
            }
            var f = ok ? callback.success : callback.fail;
            if (f) {
                f.apply(null, args);
            }
            if (!keepCallback) {
                delete callbacks[callbackId];
            }
        }
    };
})();
