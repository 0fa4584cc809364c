function setFullscreenListener() {
    ['fullscreenchange', 'webkitfullscreenchange'].forEach(function (name) {
        document.addEventListener(name, function () {
            app.fullscreenChanged(document.fullscreenElement || document.webkitFullscreenElement ? 'on' : 'off');
        });
    });
}

function skipVideoTo(seconds) {
    var video = document.getElementById('videoContainer');
    video.currentTime = seconds;
    video.play();
}
