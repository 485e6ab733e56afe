// Word lookup in the reader: a tap on a word marks it and hands the word, its sentence and the tap
// point to the app (readBrowserApi.showTranslate); the app calls catchWord.hideResult() when its
// lookup popup closes.
(function () {
    if (window.catchWord) return;
    var marked = null;
    window.catchWord = {
        hideResult: function () {
            if (marked && marked.parentNode) marked.outerHTML = marked.innerHTML;
            marked = null;
        }
    };
    document.addEventListener('click', function (e) {
        var range = document.caretRangeFromPoint(e.clientX, e.clientY);
        if (!range || range.startContainer.nodeType != 3) return;
        var node = range.startContainer, text = node.data, start = range.startOffset, end = start;
        while (start > 0 && /[A-Za-z'-]/.test(text.charAt(start - 1))) start--;
        while (end < text.length && /[A-Za-z'-]/.test(text.charAt(end))) end++;
        if (start == end) return;
        var word = text.substring(start, end);
        var block = node.parentNode.textContent;
        var at = block.indexOf(text) + start;
        var from = Math.max(block.lastIndexOf('.', at), block.lastIndexOf('?', at), block.lastIndexOf('!', at)) + 1;
        var to = block.slice(at).search(/[.?!]/);
        var sentence = block.substring(from, to < 0 ? block.length : at + to + 1).trim();
        window.catchWord.hideResult();
        range.setStart(node, start);
        range.setEnd(node, end);
        marked = document.createElement('span');
        marked.style.background = '#BBDEFB';
        range.surroundContents(marked);
        window.readBrowserApi.showTranslate(word, sentence, '' + e.clientX, '' + e.clientY);
    });
})();
