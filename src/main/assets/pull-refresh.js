// Pull to refresh: reports the pull distance to the app, which draws the indicator and reloads.
(function () {
    if (!window.syvirelPost || window.syvirelPullRefreshResume) return;
    var enabled = true, startY = -1, distance = 0;
    var reducedMotion = window.matchMedia('(prefers-reduced-motion: reduce)').matches;
    function report(value) {
        window.syvirelPost({ type: 'refreshIndicator', url: location.href, distance: value, reducedMotion: reducedMotion });
    }
    window.syvirelPullRefreshResume = function () { enabled = true; };
    window.syvirelPullRefreshPause = function () {
        enabled = false;
        if (startY >= 0) { startY = -1; report(0); }
    };
    document.addEventListener('touchstart', function (event) {
        startY = enabled && window.scrollY === 0 && event.touches.length === 1 ? event.touches[0].clientY : -1;
        distance = 0;
    }, { passive: true });
    document.addEventListener('touchmove', function (event) {
        if (startY < 0) return;
        distance = Math.max(0, Math.min(400, event.touches[0].clientY - startY));
        report(distance);
    }, { passive: true });
    document.addEventListener('touchend', function () {
        if (startY < 0) return;
        startY = -1;
        if (distance >= 96) {
            window.syvirelPost({ type: 'refreshPage', url: location.href, dirty: !!window.syvirelDirty });
        } else {
            report(0);
        }
    });
})();
