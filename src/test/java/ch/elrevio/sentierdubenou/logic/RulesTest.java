/*
 * Tests the app's logic rules without any screen. It covers how QuizManager draws, caps and scores
 * questions, and how the sample trail becomes picture folders, media lists and decoded scan codes.
 * It also covers how the shared Gson treats empty and malformed numbers. Only contentRules reads
 * trail data, through TrailTest.loadTrail; the other tests build their objects by hand.
 */
package ch.elrevio.sentierdubenou.logic;

import ch.elrevio.sentierdubenou.TrailTest;
import ch.elrevio.sentierdubenou.common.DataContent;
import ch.elrevio.sentierdubenou.common.PictureFolder;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.common.Quiz;
import ch.elrevio.sentierdubenou.common.QuizAnswer;
import ch.elrevio.sentierdubenou.common.QuizQuestion;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;

public class RulesTest extends TrailTest
{
    private static QuizAnswer answer(boolean correct)
    {
        QuizAnswer answer = new QuizAnswer();
        answer.isCorrect = correct;
        return answer;
    }

    /**
     * Every question gets a wrong answer at index 0 and the right one at index 1, which the
     * scoring test relies on.
     */
    private static Quiz quiz(int difficulty, int questions)
    {
        Quiz quiz = new Quiz();
        quiz.difficulty = difficulty;
        quiz.questions = new ArrayList<>();
        for (int i = 0; i < questions; i++)
        {
            QuizQuestion question = new QuizQuestion();
            question.answers = Arrays.asList(answer(false), answer(true));
            quiz.questions.add(question);
        }
        return quiz;
    }

    @Test
    public void quizQuestionsAreCapped()
    {
        QuizManager manager = new QuizManager();
        manager.initialize(null, quiz(1, 7), 1);
        assertEquals(5, manager.getMaxScore());

        PosteItem one = new PosteItem();
        PosteItem two = new PosteItem();
        // Poste one has 10 questions at difficulty 1 and 4 at difficulty 2, and poste two has 10
        // at difficulty 1. With 1 as the third argument, the asserts expect 15 distinct questions
        // drawn, all from the 20 of difficulty 1. A single quiz of 7, just above, gives a maximum
        // of 5.
        one.quiz = Arrays.asList(quiz(1, 10), quiz(2, 4));
        two.quiz = Arrays.asList(quiz(1, 10));
        List<QuizQuestion> easy = new ArrayList<>(one.quiz.get(0).questions);
        easy.addAll(two.quiz.get(0).questions);
        manager.initialize(Arrays.asList(one, two), null, 1);
        HashSet<QuizQuestion> drawn = new HashSet<>();
        // Calling nextQuestion until isTerminated collects each question the manager asks.
        while (!manager.isTerminated())
        {
            drawn.add(manager.currentQuestion());
            manager.nextQuestion();
        }
        assertEquals(15, manager.getMaxScore());
        assertTrue(easy.containsAll(drawn));
        assertEquals(15, drawn.size());
    }

    @Test
    public void onlyARightFirstPickScores()
    {
        Quiz quiz = quiz(1, 2);
        QuizManager manager = new QuizManager();
        manager.initialize(null, quiz, 1);
        List<QuizAnswer> answers = manager.currentQuestion().answers;
        // A wrong first pick returns the correct answer. The right pick that follows still leaves
        // the score at 0.
        assertSame(answers.get(1), manager.answerQuestion(answers.get(0)));
        manager.answerQuestion(answers.get(1));
        assertEquals(0, manager.getScore());
        manager.nextQuestion();
        assertFalse(manager.isTerminated());
        // A right first pick on the last question scores 1. After it, the manager is terminated
        // and has no current question.
        manager.answerQuestion(manager.currentQuestion().answers.get(1));
        manager.nextQuestion();
        assertEquals(1, manager.getScore());
        assertTrue(manager.isTerminated());
        assertNull(manager.currentQuestion());
    }

    @Test
    public void contentRules() throws Exception
    {
        DataContent content = loadTrail("fr");
        PosteItem moulin = content.data.get(0);
        // Each folder is flattened to id, name and picture count, so order and content are
        // compared in one assert.
        List<String> folders = new ArrayList<>();
        for (PictureFolder folder : moulin.pictureFolders)
            folders.add(folder.id + " " + folder.name + " " + folder.pictures.size());
        assertEquals(Arrays.asList("11 Architecture 2", "12 1850, la construction 1", "13 Meules 1",
                (Long.MAX_VALUE - 2) + " Roue à aubes 1", (Long.MAX_VALUE - 3) + " Canal 1"), folders);

        // With the first poste added twice, the all* lists must still name each file once. Picture
        // entries stay bare file names, while video and sound thumbnails are full URLs under
        // PostImages.
        content.data.add(moulin);
        String images = "http://trail.example/data/PostImages/";
        assertEquals(Arrays.asList("moulin_facade.png", "moulin_toit.png", "moulin_1850.png", "meule.png", "roue.png", "canal.png",
                images + "vid_moulin.png", images + "vid_meule.png", images + "son_moulin.png",
                "chevreuil.png", "gentiane.png", images + "vid_foret.png", images + "son_foret.png", "accueil.png", "fete.png"),
                content.allPictures());
        assertEquals(Arrays.asList("http://trail.example/data/Videos/moulin.mp4", "http://trail.example/data/Videos/meule.mp4",
                "http://trail.example/data/Videos/foret.mp4"), content.allVideos());
        assertEquals(Arrays.asList("http://trail.example/data/Sounds/moulin.mp3", "http://trail.example/data/Sounds/foret.mp3"),
                content.allSounds());

        // A scan decodes only as a full URL carrying a known code. An unknown code, or the bare
        // code without the URL, gives -1.
        assertEquals(2, LogicHelper.decodeScannedValue("http://trail.example/?code=poste-foret", content));
        assertEquals(-1, LogicHelper.decodeScannedValue("http://trail.example/?code=poste-lac", content));
        assertEquals(-1, LogicHelper.decodeScannedValue("poste-foret", content));

        // Both extract methods accept either form, so a bare name and the full PostImages URL give
        // the same result.
        assertEquals("roue.png", LogicHelper.extractPictureName(images + "roue.png"));
        assertEquals("roue.png", LogicHelper.extractPictureName("roue.png"));
        assertEquals(images + "roue.png", LogicHelper.extractPictureUrl("roue.png"));
        assertEquals(images + "roue.png", LogicHelper.extractPictureUrl(images + "roue.png"));
    }

    @Test
    public void gsonAdaptersMapEmptyToNullAndRejectBadNumbers()
    {
        // An empty string reads as null for Integer and Double, and leaves a Quiz's int difficulty
        // at 0. A comma decimal or letters throw JsonSyntaxException.
        Gson gson = LogicHelper.gsonSingleton();
        assertNull(gson.fromJson("\"\"", Integer.class));
        assertNull(gson.fromJson("\"\"", Double.class));
        assertEquals(0, gson.fromJson("{\"difficulty\":\"\"}", Quiz.class).difficulty);
        assertEquals(2, gson.fromJson("{\"difficulty\":\"2\"}", Quiz.class).difficulty);
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"1,5\"", Integer.class));
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"x\"", Double.class));
    }
}
