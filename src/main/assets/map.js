// Shared by the continent pages: marks a country's two points on the map, joins them with a line
// and scrolls the page to (xf, yf). Main calls it once the page has loaded.
function drawCirclesLine(x1, y1, x2, y2, xf, yf) {
    var map = document.getElementById("map").getContext("2d");
    map.fillStyle = map.strokeStyle = "#d50000";
    map.lineWidth = 3;
    [[x1, y1], [x2, y2]].forEach(function (p) {
        map.beginPath();
        map.arc(p[0], p[1], 8, 0, 2 * Math.PI);
        map.fill();
    });
    map.beginPath();
    map.moveTo(x1, y1);
    map.lineTo(x2, y2);
    map.stroke();
    window.scrollTo(xf, yf);
}
