// In-page navigation: links announce where they go, unsaved forms mark the page dirty, and back
// first closes what the page itself has open.
(function () {
    if (!window.syvirelPost || window.syvirelHybridBack) return;
    var watching = false;
    window.syvirelDirty = false;
    window.syvirelHybridWatch = function (restorable) { watching = restorable; };
    window.syvirelHybridResume = function () { document.documentElement.classList.remove('syvirel-suspended'); };
    window.syvirelHybridSuspend = function () { document.documentElement.classList.add('syvirel-suspended'); };
    window.syvirelPrepareNavigation = function () {
        if (document.activeElement && document.activeElement.blur) document.activeElement.blur();
    };
    // Elements marked data-syvirel-back (an open sheet or dialog) are closed before the app goes back.
    window.syvirelHybridBack = function () {
        var open = document.querySelectorAll('[data-syvirel-back]:not([hidden])');
        if (!open.length) return false;
        open[open.length - 1].hidden = true;
        return true;
    };
    document.addEventListener('input', function (event) {
        if (window.syvirelDirty || !event.target.form) return;
        window.syvirelDirty = true;
        window.syvirelPost({ type: 'hybridDirty' });
    });
    document.addEventListener('click', function (event) {
        var link = event.target.closest && event.target.closest('a[href]');
        if (!link || link.origin !== location.origin) return;
        window.syvirelPost({ type: 'navigationIntent', url: link.href, root: link.hasAttribute('data-syvirel-root') });
    }, true);
    new MutationObserver(function () {
        if (watching) { watching = false; window.syvirelPost({ type: 'hybridMutation' }); }
    }).observe(document.body || document.documentElement, { childList: true, subtree: true });
})();
