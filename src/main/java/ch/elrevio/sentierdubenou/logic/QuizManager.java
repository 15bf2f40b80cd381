/*
 * Runs one quiz session. initialize draws questions at random without repetition, either up to 5
 * from a single quiz or up to 15 from every quiz of the chosen difficulty across all posts. The
 * head of remainingQuestions is the current question: callers answer it with answerQuestion, move
 * on with nextQuestion, and stop once isTerminated is true. The score counts the questions whose
 * first answer was correct, out of maxScore, which is the number of questions drawn.
 */
package ch.elrevio.sentierdubenou.logic;

import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.common.Quiz;
import ch.elrevio.sentierdubenou.common.QuizAnswer;
import ch.elrevio.sentierdubenou.common.QuizQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuizManager
{
    static public final int QUIZ_NUMBER_QUESTIONS = 5;
    static public final int QUIZ_NUMBER_QUESTIONS_ALL = 15;

    private List<QuizQuestion> remainingQuestions = new ArrayList<>();
    private int currentScore = 0;
    private int maxScore = 0;
    /**
     * Set by any answer and cleared by nextQuestion, so a question cannot score twice or score
     * after a wrong try.
     */
    private Boolean isCurrentQuestionAnswered = false;

    private Random rand = new Random();


    public QuizManager()
    {
    }

    /**
     * A non-null quizOrNull selects single-quiz mode; otherwise questions come from posteItems,
     * filtered by difficulty. maxScore is fixed here, e.g. a quiz with 3 questions gives 3 and one
     * with 8 gives 5.
     */
    public void initialize(List<PosteItem> posteItems, Quiz quizOrNull, int difficulty)
    {
        remainingQuestions.clear();

        if(quizOrNull != null)
            prepareQuestionsFromOneQuiz(quizOrNull);
        else
            prepareQuestionsFromAll(posteItems, difficulty);

        currentScore = 0;
        maxScore = remainingQuestions.size();
        isCurrentQuestionAnswered = false;
    }

    private void prepareQuestionsFromOneQuiz(Quiz quiz)
    {
        List<QuizQuestion> allQuizQuestions = new ArrayList<>();

        remainingQuestions.clear();
        allQuizQuestions.addAll(quiz.questions);

        // Removing each picked question from the candidate copy keeps the draws unique; the loop
        // stops at the cap or when the candidates run out.
        while (remainingQuestions.size() < QUIZ_NUMBER_QUESTIONS && allQuizQuestions.size() > 0)
        {
            int index = allQuizQuestions.size() == 1 ? 0 : rand.nextInt(allQuizQuestions.size());
            QuizQuestion quizQuestion = allQuizQuestions.get(index);

            remainingQuestions.add(quizQuestion);
            allQuizQuestions.remove(quizQuestion);
        }
    }

    private void prepareQuestionsFromAll(List<PosteItem> posteItems, int difficulty)
    {
        List<QuizQuestion> allQuizQuestions = new ArrayList<>();

        remainingQuestions.clear();

        for (PosteItem posteItem : posteItems)
        {
            // Every quiz of every post with exactly this difficulty adds all its questions to the
            // pool before the draw.
            for (Quiz quiz : posteItem.quiz)
            {
                if(quiz.difficulty == difficulty)
                    allQuizQuestions.addAll(quiz.questions);

            }
        }

        while (remainingQuestions.size() < QUIZ_NUMBER_QUESTIONS_ALL && allQuizQuestions.size() > 0)
        {
            int index = allQuizQuestions.size() == 1 ? 0 : rand.nextInt(allQuizQuestions.size());
            QuizQuestion quizQuestion = allQuizQuestions.get(index);

            remainingQuestions.add(quizQuestion);
            allQuizQuestions.remove(quizQuestion);
        }
    }

    public Boolean isTerminated()
    {
        return remainingQuestions.size() == 0 ? true : false;
    }

    public QuizQuestion currentQuestion()
    {
        return remainingQuestions.size() > 0 ? remainingQuestions.get(0) : null;
    }

    /**
     * A wrong answer returns the current question's first correct answer (null if it has none) and
     * needs a current question to exist. A correct answer is returned as is and scores only if
     * nothing was answered yet, so wrong-then-right gives no point.
     */
    public QuizAnswer answerQuestion(QuizAnswer quizAnswer)
    {
        QuizAnswer correctAnswer = null;

        if(!quizAnswer.isCorrect)
        {
            for (QuizAnswer answer : currentQuestion().answers)
            {
                if (answer.isCorrect)
                {
                    correctAnswer = answer;
                    break;
                }
            }
        }
        else
        {
            correctAnswer = quizAnswer;

            if(isCurrentQuestionAnswered == false)
                currentScore++;
        }

        isCurrentQuestionAnswered = true;

        return correctAnswer;
    }

    public Boolean isCurrentQuestionAnswered()
    {
        return isCurrentQuestionAnswered;
    }

    /**
     * Has no effect once the list is empty.
     */
    public void nextQuestion()
    {
        if(remainingQuestions.size() > 0)
        {
            isCurrentQuestionAnswered = false;
            remainingQuestions.remove(0);
        }
    }

    public int getScore()
    {
        return currentScore;
    }

    public int getMaxScore()
    {
        return maxScore;
    }
}
