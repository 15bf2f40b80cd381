/*
 * Runs one quiz round. It resolves the poste and quiz from posteId and quizId, or falls back to a
 * difficulty when no quiz matches, and hands these with all poste data to a new QuizManager.
 * displayCurrentQuestion fills up to four answer slots from the manager's current question.
 * Clicking an answer asks the manager for the correct answer, shows a right or wrong dialog,
 * colours the answers and reveals the continue section. nextQuestion advances the manager and,
 * once it reports termination, shows the score in a dialog whose dismissal leaves the screen.
 */
package ch.elrevio.sentierdubenou.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ch.elrevio.sentierdubenou.R;
import ch.elrevio.sentierdubenou.common.PosteItem;
import ch.elrevio.sentierdubenou.common.Quiz;
import ch.elrevio.sentierdubenou.common.QuizAnswer;
import ch.elrevio.sentierdubenou.common.QuizQuestion;
import ch.elrevio.sentierdubenou.logic.LogicConstants;
import ch.elrevio.sentierdubenou.logic.NavigationItem;
import ch.elrevio.sentierdubenou.logic.QuizManager;
import ch.elrevio.sentierdubenou.logic.SentierDuBenouApp;

public class QuizPlay extends Activity {
	public static final String TAG = "QuizPlay";
	public static final String PARAMETER_POSTE_ID = "posteId";
	public static final String PARAMETER_QUIZ_ID = "quizId";
	public static final String PARAMETER_QUIZ_DIFFICULTY = "quizDifficulty";
	
	// Dataset
	private long posteId = -1;
	/**
	 * With -1, quiz() matches no quiz unless one has that id, and the difficulty fallback is used.
	 */
	private long quizId = -1;
	/**
	 * Only used for the title when no quiz matches; any value other than QUIZ_DIFFICULTY_EASY is
	 * titled as difficult.
	 */
	private int quizDifficulty = LogicConstants.QUIZ_DIFFICULTY_EASY;
	
	// Current Quiz
	private QuizManager quizManager;
	
	// Data Management
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	    // Only the three inputs are saved, not quizManager, so a recreated screen starts the round
	    // over through displayQuiz.
	    savedInstanceState.putLong(PARAMETER_POSTE_ID, posteId);
	    savedInstanceState.putLong(PARAMETER_QUIZ_ID, quizId);
	    savedInstanceState.putInt(PARAMETER_QUIZ_DIFFICULTY, quizDifficulty);
	  }
	
	// Creates the activity upon startup (called by parent)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only build the screen when data is loaded, otherwise go back home
		SentierDuBenouApp app = App();
		// posteItem() and quiz() read dataContent, so without loaded data the user is sent home
		// instead.
		if(app != null && app.dataContent != null)
		{	
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.quiz_play);
			UiUtilities.overrideFonts(this, findViewById(android.R.id.content));
			UiUtilities.refreshNavigationTabs(getResources(), findViewById(android.R.id.content), NavigationItem.NONE);
			 
			// Recovers data if available
			if(savedInstanceState != null) {
				this.posteId = savedInstanceState.getLong(PARAMETER_POSTE_ID);
				this.quizId = savedInstanceState.getLong(PARAMETER_QUIZ_ID);
				this.quizDifficulty = savedInstanceState.getInt(PARAMETER_QUIZ_DIFFICULTY);
			}
			
			// Retrieve the values from the intent
			Bundle extras = getIntent().getExtras();
			// Extras overwrite saved values, and a key missing from the extras reads as 0. For
			// example, QuizList without a poste passes only the difficulty, so posteId and quizId
			// become 0 here.
			if(extras != null) {
				this.posteId = extras.getLong(PARAMETER_POSTE_ID);
				this.quizId = extras.getLong(PARAMETER_QUIZ_ID);
				this.quizDifficulty = extras.getInt(PARAMETER_QUIZ_DIFFICULTY);
			}
			
			findViewById(R.id.returnIcon).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					QuizPlay.this.onBackPressed();
				}
			});
			
			findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openHome(QuizPlay.this);
				}
			});
			
			findViewById(R.id.posteTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openPosteList(QuizPlay.this);
				}
			});
			
			findViewById(R.id.infoTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openInfo(QuizPlay.this);
				}
			});
			
			findViewById(R.id.scanTab).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					UiUtilities.openScan(QuizPlay.this);
				}
			});
			
			// The text and the icon both advance the quiz. continueSection is shown only after an
			// answer and is hidden again by nextQuestion.
			findViewById(R.id.continueText).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					nextQuestion();
				}
			});
			
			findViewById(R.id.continueIcon).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					nextQuestion();
				}
			});
			
			// Creates the content of the view from the data
			displayQuiz();		
		} else {
			UiUtilities.openHome(this);
		}
	}
	
	// Pause
	@Override
	protected void onPause() {
		super.onPause();
		UiUtilities.pauseWithAnimation(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// kept, so a recreation reads this intent and not the one that started the screen
		setIntent(intent);
		
		// Retrieve the values from the intent
		Bundle extras = intent.getExtras();
		// A new intent restarts the round, because displayQuiz replaces quizManager and drops any
		// progress.
		if(extras != null) {
			this.posteId = extras.getLong(PARAMETER_POSTE_ID);
			this.quizId = extras.getLong(PARAMETER_QUIZ_ID);
			this.quizDifficulty = extras.getInt(PARAMETER_QUIZ_DIFFICULTY);
		}
				
		// Creates the content of the view from the data
		displayQuiz();
	}
	
	/**
	 * The steps run in this order: advance the manager, hide continue, redraw, and only then check
	 * for termination to build the score dialog.
	 */
	private void nextQuestion() {
		// Go to next question
		quizManager.nextQuestion();
		// Hide the continue section
		findViewById(R.id.continueSection).setVisibility(View.GONE);
		// Display this question
		displayCurrentQuestion();
		// Check if game terminated
		if(quizManager.isTerminated()) {
			ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
			
			LayoutInflater inflaterIntern = (LayoutInflater)QuizPlay.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(QuizPlay.this, R.style.TransparentDialog);
			View layout = inflaterIntern.inflate(R.layout.alert_dialog_textview_notitle_cancel, containerIntern, false);
			UiUtilities.overrideFonts(this, layout);
			dialog.setContentView(layout); 
			
			// Set the content of the body
			TextView contentText = (TextView)dialog.findViewById(R.id.contentText);
			// For example, a score of 3 with a maximum of 5 shows the congratulations line, the
			// score label line and then "3/5".
			contentText.setText(getString(R.string.quiz_resume_congratulations) + "\n"
				+ getString(R.string.quiz_resume_score) + "\n" 
				+ quizManager.getScore() + "/" + quizManager.getMaxScore());
	 
			// Back and outside touches cancel the dialog, which also dismisses it, so these
			// routes, like any other dismiss, run onDismiss and leave through onBackPressed.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					QuizPlay.this.onBackPressed();				
				}
			});
			
			dialog.show();
		}
	}
	
	// Set the content of the quiz view
	private void displayQuiz() {
		quizManager = new QuizManager();
		// quiz() may be null here, in which case the manager gets null together with the
		// difficulty.
		quizManager.initialize(App().dataContent.data, quiz(), quizDifficulty);
		
		Quiz quiz = quiz();
		// quiz() is non-null only when posteItem() found its poste, so posteItem cannot be null in
		// this branch.
		if(quiz != null) {
			findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
			((TextView)findViewById(R.id.titleText)).setText(quiz.name);
			
			PosteItem posteItem = posteItem();
			findViewById(R.id.title).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
			findViewById(R.id.question).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
			findViewById(R.id.continueSection).setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
		} else {
			if(quizDifficulty == LogicConstants.QUIZ_DIFFICULTY_EASY) {
				((TextView)findViewById(R.id.titleText)).setText(getString(R.string.quiz_easy));
			} else {
				((TextView)findViewById(R.id.titleText)).setText(getString(R.string.quiz_difficult));
			}
			findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
			findViewById(R.id.question).setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
			findViewById(R.id.continueSection).setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
		}
		
		// Display methods
		displayCurrentQuestion();
	}
	
	private void displayCurrentQuestion() {
		// A null question hides the question text and all four answer slots. After the slots are
		// filled, highlightResponses(-1, -1) resets to the base colour every slot whose answer id
		// is not -1.
		QuizQuestion currentQuestion = quizManager.currentQuestion();
		
		// Display question text
		if(currentQuestion != null) {
			TextView questionText = (TextView)findViewById(R.id.question);
			UiUtilities.showViewGone(questionText);
			questionText.setText(currentQuestion.text);
		} else {
			UiUtilities.hideViewGone(findViewById(R.id.question));
		}
		
		// Display answers
		displayAnswer(findViewById(R.id.answer1), 
				currentQuestion != null && currentQuestion.answers.size() > 0 ? currentQuestion.answers.get(0) : null);
		// Slot n shows answers.get(n-1) when the list is long enough. For example, three answers
		// fill slots 1 to 3 and hide slot 4, and answers past the fourth are not shown.
		displayAnswer(findViewById(R.id.answer2), 
				currentQuestion != null && currentQuestion.answers.size() > 1 ? currentQuestion.answers.get(1) : null);
		displayAnswer(findViewById(R.id.answer3), 
				currentQuestion != null && currentQuestion.answers.size() > 2 ? currentQuestion.answers.get(2) : null);
		displayAnswer(findViewById(R.id.answer4), 
				currentQuestion != null && currentQuestion.answers.size() > 3 ? currentQuestion.answers.get(3) : null);
		
		// Reset answers to normal color
		highlightResponses(-1, -1);
	}
	
	/**
	 * The answer is stored as the view's tag, and both the click handler and highlightOneResponse
	 * read it back from there.
	 */
	private void displayAnswer(View answerView, QuizAnswer answer) {
		if(answer == null) {
			UiUtilities.hideViewGone(answerView);
		} else {
			UiUtilities.showViewGone(answerView);
			((TextView)answerView.findViewById(R.id.answerText)).setText(answer.text);
			
			PosteItem posteItem = posteItem();
			if(posteItem != null) {
				answerView.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
			} else {
				answerView.setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
			}
			
			answerView.setTag(answer);
			answerView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Only the first click on a question counts; later clicks do nothing until
					// nextQuestion moves on.
					if(!quizManager.isCurrentQuestionAnswered()) {
						QuizAnswer answer = (QuizAnswer)v.getTag();
						
						// answerQuestion returns the correct answer, and the two are compared by
						// id. Picking the correct one shows the right message and colours only
						// that slot, since idRight is tested first. Picking another answer colours
						// the correct slot and the chosen slot in the false colour.
						QuizAnswer correctAnswer = quizManager.answerQuestion(answer);
						
						ViewGroup containerIntern = (ViewGroup)findViewById(android.R.id.content);
						LayoutInflater inflaterIntern = (LayoutInflater)QuizPlay.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						UiUtilities.showAlertDialogCancel(inflaterIntern, containerIntern, QuizPlay.this, 
								correctAnswer.id == answer.id ? getString(R.string.quiz_right) : getString(R.string.quiz_false));
						highlightResponses(correctAnswer.id, answer.id);
						
						findViewById(R.id.continueSection).setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * Applies one rule to all four slots. An id of -1 matches no answer unless one has that id,
	 * which is why (-1, -1) restores the base colours.
	 */
	private void highlightResponses(long idRight, long idWrong) {
		highlightOneResponse(findViewById(R.id.answer1), idRight, idWrong);
		highlightOneResponse(findViewById(R.id.answer2), idRight, idWrong);
		highlightOneResponse(findViewById(R.id.answer3), idRight, idWrong);
		highlightOneResponse(findViewById(R.id.answer4), idRight, idWrong);
	}
	
	private void highlightOneResponse(View answerView, long idRight, long idWrong) {
		QuizAnswer answer = ((QuizAnswer)answerView.getTag());
		// For example, with idRight 7 and idWrong 4, the slot tagged 7 gets the correct colour,
		// the slot tagged 4 gets the false colour, and untagged or other slots get the poste or
		// pink base.
		if(answer != null && answer.id == idRight) {
			answerView.setBackgroundColor(getResources().getColor(R.color.quiz_answer_corrrect));
		} else if(answer != null && answer.id == idWrong) {
			answerView.setBackgroundColor(getResources().getColor(R.color.quiz_answer_false));
		} else {
			PosteItem posteItem = posteItem();
			if(posteItem != null) {
				answerView.setBackgroundColor(Color.argb(UiUtilities.TRANSPARENCY_TITLE, posteItem.r, posteItem.g, posteItem.b));
			} else {
				answerView.setBackgroundColor(getResources().getColor(R.color.pink_color_trans));
			}
		}
	}
	
	// Get poste to display, or null if none matches
	private PosteItem posteItem() {
		// Scans every poste without stopping, so with duplicate ids the last match wins. Returns
		// null when no id matches.
		PosteItem found = null;
		for(PosteItem poste : App().dataContent.data) {
			if(poste.id == posteId) {
				found = poste;
			}
		}
		
		return found;
	}
	
	// Get the first quiz of the poste matching the id, or null
	private Quiz quiz() {
		// Returns the first quiz with quizId in the matched poste, and null when no poste matches
		// or none of its quizzes has that id.
		PosteItem posteItem = posteItem();
		if(posteItem != null) {
			for(Quiz quiz : posteItem.quiz) {
				if(quiz.id == quizId) {
					return quiz;
				}
			}
			
			return null;
		} else {
			return null;
		}
	}
	
	// Retrieve application
	public SentierDuBenouApp App() {
		return (SentierDuBenouApp)this.getApplication();
	}
}
