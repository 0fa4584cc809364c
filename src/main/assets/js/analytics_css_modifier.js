// Injected into the analytics web page: hides the site's own header and navigation, the app shows its own toolbar.
function updateCSS() {
    var style = document.createElement('style');
    style.innerHTML = 'header, nav { display: none !important; }';
    document.head.appendChild(style);
}
