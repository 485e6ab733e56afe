// Shared set-up of the app's article pages: the object the app calls back into
// (window.readerController), and the Chinese lines hidden when the reader turned them off.
(function () {
    window.readerController = window.readerController || {
        // Comment counts the app fetched for the page's notes, {"<note id>": count, ...}.
        addCommentStat: function (stat) {
            for (var id in stat) {
                $("[data-note='" + id + "']").attr("data-count", stat[id]);
            }
        }
    };
    if (window.readBrowserApi && readBrowserApi.chineseOpen() == "close") {
        $(".china").hide();
    }
})();
