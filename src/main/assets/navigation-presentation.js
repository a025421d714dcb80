// Page switches: tells the app when the new page has drawn its first frame, and its colour scheme.
(function () {
    if (!window.syvirelPost || window.syvirelAwaitNavigationFrame) return;
    window.syvirelAwaitNavigationFrame = function (documentId) {
        requestAnimationFrame(function () {
            requestAnimationFrame(function () {
                if (documentId === window.__syvirelHybridDocument) {
                    window.syvirelPost({ type: 'navigationFrame', url: location.href });
                }
            });
        });
    };
    var scheme = window.matchMedia('(prefers-color-scheme: dark)');
    function appearance() { window.syvirelPost({ type: 'navigationAppearance', dark: scheme.matches }); }
    scheme.addEventListener('change', appearance);
    appearance();
    window.syvirelAwaitNavigationFrame(window.__syvirelHybridDocument);
})();
