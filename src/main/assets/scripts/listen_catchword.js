// Word lookup on the listening transcript: each English word can be tapped; a tap asks the app to
// look it up (showTranslate: the word, its line, and the tap point as fractions of the page).
(function () {
    $(".english").each(function () {
        var p = $(this);
        if (p.find(".w").length == 0) {
            p.html(p.text().replace(/([A-Za-z][A-Za-z'-]*)/g, '<span class="w">$1</span>'));
        }
    });
    $(".w").unbind("click").click(function (e) {
        e.stopPropagation();
        readBrowserApi.showTranslate($(this).text(), $(this).parent().text(),
            String(e.clientX / window.innerWidth), String(e.clientY / window.innerHeight));
    });
})();
