// The portal page's side of the app bridge: session reports, push registration, page actions.
(function () {
    if (!window.SyviRelAndroid || window.syvirelPost) return;
    window.syvirelPost = function (message) {
        message.document = window.__syvirelHybridDocument;
        SyviRelAndroid.postMessage(JSON.stringify(message));
    };
    var post = window.syvirelPost;
    // The portal writes the signed-in state into <meta name="syvirel-session" content="{...}">.
    function session() {
        var meta = document.querySelector('meta[name="syvirel-session"]');
        try { return meta ? JSON.parse(meta.content) : null; } catch (e) { return null; }
    }
    function csrf() {
        var meta = document.querySelector('meta[name="csrf-token"]');
        return meta ? meta.content : '';
    }
    function announce(name, detail) {
        document.dispatchEvent(new CustomEvent(name, { detail: detail }));
    }
    window.syvirelRefreshSession = function () {
        var s = session();
        if (!s) { post({ type: 'sessionUnavailable' }); return; }
        post({ type: 'session', authenticated: !!s.authenticated, push: !!s.push,
            navigationContext: s.navigationContext || '' });
    };
    window.syvirelRegisterDevice = function (installation, token, request) {
        fetch('/android/device', { method: 'PUT', credentials: 'same-origin',
            headers: { 'Content-Type': 'application/json', 'X-CSRF-TOKEN': csrf() },
            body: JSON.stringify({ installation: installation, token: token }) })
            .then(function (reply) { return reply.ok ? reply.json() : Promise.reject(reply.status); })
            .then(function (body) { post({ type: 'registered', request: request, binding: body.binding }); },
                function (status) {
                    post({ type: status === 422 ? 'registrationRejected' : 'registrationFailed', request: request });
                });
    };
    window.syvirelNotificationState = function (permission, push, paired) {
        announce('syvirel:notifications', { permission: permission, push: push, paired: paired });
    };
    window.syvirelBiometricState = function (enabled, status) {
        announce('syvirel:biometric', { enabled: enabled, status: status });
    };
    window.syvirelStopCamera = function () {
        document.querySelectorAll('video').forEach(function (video) {
            if (video.srcObject) video.srcObject.getTracks().forEach(function (track) { track.stop(); });
        });
    };
    window.syvirelResumeCamera = function () { announce('syvirel:camera', {}); };
    // Buttons such as <button data-syvirel-action="print"> post their action to the app.
    document.addEventListener('click', function (event) {
        var target = event.target.closest && event.target.closest('[data-syvirel-action]');
        if (target) post({ type: target.getAttribute('data-syvirel-action') });
    });
    window.syvirelRefreshSession();
})();
