/*
 * Robolectric tests of the quiz screens: the quiz list opened from a poste and from the home list,
 * and a full run through the easy quiz. Each test loads the French trail data and starts
 * activities through TrailTest helpers. Screens are chained by starting each one with the intent
 * the previous screen launched. The helpers below pick answers by their QuizAnswer tag and read
 * the text of the latest dialog.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.TrailTest;
import ch.elrevio.sentierdubenou.common.QuizAnswer;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuizTest extends TrailTest
{
    /**
     * The four answer slots of QuizPlay; shownAnswer treats a slot with a layout height of 0 as
     * hidden.
     */
    private static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};

    @Test
    public void quizListShowsAPostesQuizzesOrTheTwoDifficulties() throws Exception
    {
        loadTrail("fr");
        PosteContent poste = start(PosteContent.class, new Intent().putExtra("posteId", 1L));
        click(poste.getWindow().getDecorView(), R.id.quizAction);
        QuizList list = start(QuizList.class, nextStarted(poste));
        // From poste 1 the rows name the poste with each difficulty and share one colour, alpha
        // 183 over RGB 200, 40, 40, which assertRows also checks on the title.
        assertRows(list, Color.argb(183, 200, 40, 40), "Le Moulin, facile", "Le Moulin, difficile");

        // openQuiz launches a second QuizList, which lists the two general quizzes in the
        // translucent pink colour.
        UiUtilities.openQuiz(list);
        QuizList home = start(QuizList.class, nextStarted(list));
        assertRows(home, list.getResources().getColor(R.color.pink_color_trans), "Quiz facile", "Quiz difficile");
    }

    @Test
    public void easyQuizFromHomeScoresOnlyRightFirstPicks() throws Exception
    {
        loadTrail("fr");
        QuizList list = start(QuizList.class, null);
        // Row 0 is the easy quiz, and the click starts QuizPlay, whose intent nextStarted returns.
        Shadows.shadowOf(list.getListView()).performItemClick(0);
        QuizPlay play = start(QuizPlay.class, nextStarted(list));
        assertEquals("Quiz facile", ((TextView) play.findViewById(R.id.titleText)).getText().toString());
        int right = play.getResources().getColor(R.color.quiz_answer_corrrect);
        int wrong = play.getResources().getColor(R.color.quiz_answer_false);

        // The easy quizzes of postes 1 and 2 hold three questions, each with a wrong answer.
        for (int question = 0; question < 3; question++)
        {
            // Only the first question gets a right first pick and the other two start with a wrong
            // one, so the expected score is 1/3.
            View pick = shownAnswer(play, question == 0);
            pick.performClick();
            // The looper has to run before the answer's dialog can be read.
            idle();
            assertEquals(question == 0 ? "Bonne réponse !" : "Mauvaise réponse.", dialogText());
            // After a wrong pick the right answer is tapped too, so both slots end up coloured:
            // the first pick by its own correctness, the right one in the correct colour.
            shownAnswer(play, true).performClick();
            assertEquals(question == 0 ? right : wrong, color(pick));
            assertEquals(right, color(shownAnswer(play, true)));
            assertEquals(View.VISIBLE, play.findViewById(R.id.continueSection).getVisibility());
            click(play.getWindow().getDecorView(), R.id.continueText);
        }

        // One right first pick out of three questions gives 1/3.
        assertEquals("Bravo, le quiz est terminé !\nVotre score :\n1/3", dialogText());
        assertFalse(play.isFinishing());
        // The screen finishes only once the end dialog is dismissed and the looper has run.
        latestDialog().dismiss();
        idle();
        assertTrue(play.isFinishing());
    }

    private static void assertRows(QuizList list, int color, String... names)
    {
        ListView rows = list.getListView();
        // A ListView creates no child rows until it is measured and laid out; 480 by 800 pixels
        // gives room for every row checked here.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++)
        {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.rowText)).getText().toString());
            assertEquals(color, color(rows.getChildAt(i)));
        }
        assertEquals(color, color(list.findViewById(R.id.title)));
    }

    private static View shownAnswer(QuizPlay play, boolean correct)
    {
        for (int id : ANSWERS)
        {
            View answer = play.findViewById(id);
            if (answer.getLayoutParams().height != 0 && ((QuizAnswer) answer.getTag()).isCorrect == correct)
                return answer;
        }
        throw new AssertionError("no shown answer with isCorrect=" + correct);
    }

    private static String dialogText()
    {
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.contentText)).getText().toString();
    }

    private static void idle()
    {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
