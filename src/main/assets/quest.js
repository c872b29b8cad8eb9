// The quest task page's logic. QuestHtmlFactory's page sets the fields below and the functions that
// open the app's quest:// links (onComplete, onError, prompt, playYouTube, onQRCodeScan, runAR),
// then calls init() on document ready. The app reads answers() and calls finalize() after a result;
// after finalize() it has none, so a puzzle or panorama, which the app shows over this page, stores none of this task's.
var Quest = {
    base_url: '',
    lang: 'pl',
    type: 1,
    task_id: 0,
    required: false,
    inlineTextInput: true,
    attachment: '',
    photo_name: '',
    audio_name: '',
    // Typed answers: {answers: [one text per field]}; choices: {answers: [...], correct: [indexes]};
    // a place in a photo (FindPlace): {x, y, width, height} as fractions of the photo.
    data: {answers: []},
    given: [],

    labels: {
        pl: {check: 'Sprawdź', youTube: 'Obejrzyj film', qr: 'Skanuj kod QR', ar: 'Uruchom AR'},
        en: {check: 'Check', youTube: 'Watch the film', qr: 'Scan the QR code', ar: 'Start AR'},
        sk: {check: 'Skontrolovať', youTube: 'Pozrieť video', qr: 'Skenovať QR kód', ar: 'Spustiť AR'}
    },

    button: function(label, action) {
        return $('<button>').text((Quest.labels[Quest.lang] || Quest.labels.en)[label]).click(action);
    },

    // Renders the task of Quest.type (QuestTaskType's index). The puzzle (6) and the spheric
    // panorama are shown by the app itself and never reach this page.
    init: function() {
        var type = Quest.type;
        if (type == 3 || type == 8 || type == 10) {
            var photo = $('<img>').attr('src', Quest.base_url + Quest.photo_name).appendTo('#text-media');
            if (type == 8) photo.addClass('masked');
            if (type == 10) photo.click(Quest.checkPlace);
        }
        if (type == 4) $('<audio controls>').attr('src', Quest.base_url + Quest.audio_name).appendTo('#media');
        if (type == 5) Quest.button('youTube', Quest.playYouTube).appendTo('#media');
        // A QR code is checked by the app when scanned, an AR task by the AR screen.
        if (type == 7) Quest.button('qr', Quest.onQRCodeScan).appendTo('#media');
        if (type == 13) Quest.button('ar', Quest.runAR).appendTo('#media');
        if (type == 2) Quest.showChoices();
        else if (type != 7 && type != 10 && type != 13) Quest.showInputs();
    },

    showChoices: function() {
        $.each(Quest.data.answers, function(i, answer) {
            $('<button class="choice">').text(answer).click(function() {
                Quest.given = [answer];
                Quest.result($.inArray(i, Quest.data.correct) >= 0);
            }).appendTo('#quiz');
        });
    },

    showInputs: function() {
        $.each(Quest.data.answers, function(i) {
            var input = $('<input type="text">').appendTo('#quiz');
            // Without inline input the app asks for the text.
            if (!Quest.inlineTextInput) input.prop('readonly', true).click(function() { Quest.prompt(i, input.val()) });
        });
        Quest.button('check', Quest.checkInputs).appendTo('#quiz');
    },

    // Each field must hold its answer; case and surrounding spaces don't count.
    checkInputs: function() {
        Quest.given = $('#quiz input').map(function() { return $(this).val() }).get();
        var wrong = $.grep(Quest.data.answers, function(answer, i) {
            return $.trim(answer).toLowerCase() != $.trim(Quest.given[i]).toLowerCase();
        });
        Quest.result(wrong.length == 0);
    },

    checkPlace: function(event) {
        var place = Quest.data, x = event.offsetX / $(this).width(), y = event.offsetY / $(this).height();
        Quest.given = [x.toFixed(2) + ' ' + y.toFixed(2)];
        Quest.result(x >= place.x && x <= place.x + place.width && y >= place.y && y <= place.y + place.height);
    },

    result: function(right) {
        if (right) Quest.onComplete(); else Quest.onError();
    },

    answers: function() {
        return Quest.given.join(', ');
    },

    finalize: function() {
        Quest.given = [];
        $('button, input, img').off('click');
        $('button, input').prop('disabled', true);
    }
};
