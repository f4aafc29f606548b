/*
 * Builds a sign-in form in code, and each button press runs a SubmitTask with the typed name and
 * secret. In the background the task calls submit, where the repository first keeps the
 * credentials in memory and then signs in with them. Back on the UI thread, a successful
 * ServiceResult also stores them through the account manager, and the screen then closes with
 * RESULT_OK. Subclasses change only submit.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.AsyncTaskBase;

import java.io.IOException;

/**
 * Signs in to the forum of ARG_MODULE_ID. On success the account manager keeps the credentials,
 * the result is RESULT_OK and the screen closes; otherwise the server's message shows.
 */
public class ForumSignInActivity extends AppCompatActivity {
	protected ApplicationContext app;
	protected long moduleId;
	protected EditText username, password;
	protected TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		username = new EditText(this);
		username.setHint("Username");
		password = new EditText(this);
		password.setHint("Password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button submit = new Button(this);
		// The button takes the activity's title as its text, so a subclass with a different title
		// gets its own button text.
		submit.setText(getTitle());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The texts are read at click time. Every press starts a new task, and the tasks
				// queue one after another on AsyncTask's serial executor.
				new SubmitTask(username.getText().toString(), password.getText().toString()).execute();
			}
		});
		message = new TextView(this);
		form.addView(username);
		form.addView(password);
		form.addView(submit);
		form.addView(message);
		setContentView(form);
	}

	/** Signs in with the credentials; runs off the UI thread. */
	protected ServiceResult<?> submit(String name, String secret) throws IOException {
		app.forumRepository.saveCredentials(name, secret);
		return app.forumRepository.loadUser(moduleId);
	}

	private final class SubmitTask extends AsyncTaskBase {
		private final String name, secret;

		SubmitTask(String name, String secret) {
			this.name = name;
			this.secret = secret;
		}

		@Override
		protected Object doInBackground() {
			try {
				return submit(name, secret);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// A thrown exception arrives as its message string, and a refused sign-in arrives as
			// an unsuccessful ServiceResult. Both take the else branch and are shown in the
			// message view.
			if (result instanceof ServiceResult && ((ServiceResult<?>) result).success) {
				ForumAccount account = app.forumRepository.getAccount(moduleId);
				app.accountManager.setUsername(account, name);
				app.accountManager.setPassword(account, secret);
				setResult(RESULT_OK);
				finish();
			} else {
				message.setText(result instanceof ServiceResult ? ((ServiceResult<?>) result).message : String.valueOf(result));
			}
		}
	}
}
