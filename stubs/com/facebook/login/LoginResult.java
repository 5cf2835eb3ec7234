// Stand-in for the Facebook SDK's login result; the token it brings is AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
