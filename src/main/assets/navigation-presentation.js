// Page switches: tells the app when the new page has drawn its first frame, and its colour scheme.
// The app runs this on the new document before the other scripts, so it posts through the bridge itself.
(function () {
    if (!window.SyviRelAndroid || window.syvirelAwaitNavigationFrame) return;
    var documentId = window.__syvirelHybridDocument;
    function post(message) {
        message.document = documentId;
        SyviRelAndroid.postMessage(JSON.stringify(message));
    }
    var scheme = window.matchMedia('(prefers-color-scheme: dark)');
    function appearance() { post({ type: 'navigationAppearance', dark: scheme.matches }); }
    window.syvirelAwaitNavigationFrame = function (id) {
        documentId = id;
        appearance();
        requestAnimationFrame(function () {
            requestAnimationFrame(function () {
                post({ type: 'navigationFrame', url: location.href });
            });
        });
    };
    scheme.addEventListener('change', appearance);
    if (documentId) appearance();
})();
