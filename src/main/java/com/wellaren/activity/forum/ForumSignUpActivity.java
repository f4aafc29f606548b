/*
 * Overrides only submit. Sign-in runs only after the server accepts the registration. A refused
 * registration returns the sign-up answer, whose message the form then shows.
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.forum.ServiceResult;

import java.io.IOException;

/** Registers the user on the forum of ARG_MODULE_ID, then signs in as ForumSignInActivity does. */
public class ForumSignUpActivity extends ForumSignInActivity {

	@Override
	protected ServiceResult<?> submit(String name, String secret) throws IOException {
		ServiceResult<Object> result = app.forumRepository.signUp(moduleId, name, secret);
		return result.success ? super.submit(name, secret) : result;
	}
}
