package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertEquals;

import cn.jalmetia.mcity.McityTestCase;

import org.junit.Test;

public class AccountTest extends McityTestCase {

	@Test
	public void logInWithTheRightPassword() {
		logIn("tester@mcity.cn");
		assertEquals("小明", app().getUser_2().getNickName());
	}
}
