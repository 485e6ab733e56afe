// The listening transcript: tells the app each line's start time (addLine), plays from a line
// when it is tapped (play), and highlights the line the app selects (playController.selectLine).
(function () {
    var lines = $(".line");
    lines.each(function () {
        readBrowserApi.addLine(this.id, $(this).attr("time"));
    });
    lines.unbind("click").click(function () {
        readBrowserApi.play(this.id, $(this).attr("time"));
    });
    window.playController = {
        selectLine: function (id) {
            lines.css("background-color", "");
            var line = $("#" + id).css("background-color", "#FFF59D");
            if (line.length) {
                window.scrollTo(0, line.offset().top - 80);
            }
        }
    };
})();
