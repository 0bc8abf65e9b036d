/*
 * Builds and shows a dialog with three fixed question-and-answer pairs taken from string
 * resources. show first creates two text styles. Each addQuestion call then styles one question
 * and its answer and appends them to an accumulated spannable text, which becomes the dialog
 * message. Both styles start from empty settings, and initStyle then sets their size, color and
 * boldness.
 */
package de.welnenor.android.calendar.core.faq;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.SettingsManager.LayoutElementSettings;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;

public class FrequentlyAskedQuestions {

    /**
     * Style for answer text; it stays null until initStyle runs.
     */
    LayoutElementSettings answerStyle;
    /**
     * Style for question text, set up alongside answerStyle. addQuestion's int parameter has the
     * same name, so that method reaches this field through this.question.
     */
    LayoutElementSettings question;
    Context context;
    /**
     * Running message text. It starts empty, and each addQuestion replaces it with a longer copy.
     */
    SpannableString spannableString = new SpannableString("");

    public FrequentlyAskedQuestions(Context context) {
        this.context = context;
    }

    public void show() {
        // Must run before the addQuestion calls, because they use the question and answer
        // styles that are only created here.
        initStyle();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        addQuestion(R.string.faq_question_no_update, R.string.faq_question_no_update_answer);
        addQuestion(R.string.faq_question_backup_files, R.string.faq_question_backup_files_answer);
        addQuestion(R.string.faq_question_rename_backup_files, R.string.faq_question_rename_backup_files_answer);

        builder.setTitle(context.getString(R.string.general_faq));
        builder.setMessage(spannableString)
                .setPositiveButton(context.getString(R.string.general_close), new DialogInterface.OnClickListener() {
                    // The handler does nothing, so pressing close only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /**
     * Takes two string resource ids. The leading newline puts the answer on the line under its
     * question, and the two trailing newlines leave a blank line before the next pair.
     */
    private void addQuestion(int question, int answer) {
        SpannableString questionString = new SpannableString(context.getString(question));
        SpannableString answerString = new SpannableString("\n" + context.getString(answer) + "\n\n");
        this.question.apply(questionString);
        answerStyle.apply(answerString);
        // TextUtils.concat keeps the spans of each piece, so the question and the answer keep
        // their own styles in the combined text.
        spannableString = new SpannableString(TextUtils.concat(spannableString, questionString, answerString));
    }

    /**
     * The BadgeNow identifier only supplies base settings; the values set in initStyle override
     * the matching fields.
     */
    private LayoutElementSettings createEmptySettings() {
        return SettingsManager.createEmptySettings(GeneralLayoutElements.BadgeNow);
    }

    /**
     * Both styles use size 17. The question is darker (gray 55) and bold, and the answer is
     * lighter (gray 88) and regular.
     */
    private void initStyle() {
        question = createEmptySettings();
        question.setFontSize(17);
        question.setFontColor(Color.rgb(55, 55, 55));
        question.setBold(true);
        answerStyle = createEmptySettings();
        answerStyle.setFontSize(17);
        answerStyle.setFontColor(Color.rgb(88, 88, 88));
        answerStyle.setBold(false);
    }
}
