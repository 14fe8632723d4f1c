/*
 * Callback that receives the User once a login has succeeded.
 */
package com.dalbevex;

import com.welvalin.entity.User;

/**
 * 登录成功回调接口
 */
interface LoginSuccess {
	public void loginSuccess(User user);
}
