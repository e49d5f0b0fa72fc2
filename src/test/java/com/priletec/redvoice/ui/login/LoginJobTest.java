package com.priletec.redvoice.ui.login;

import static org.junit.Assert.assertEquals;

import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.HomeActivity;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {
    @Test
    public void rightPasswordOpensHome() {
        assertEquals(HomeActivity.class, login("zhangsan", "123456").getClass());
    }
}
