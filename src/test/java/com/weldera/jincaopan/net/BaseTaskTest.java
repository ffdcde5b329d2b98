package com.weldera.jincaopan.net;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static com.weldera.jincaopan.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.VersionBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

	final Object[] result = new Object[2];
	final BaseTask.Listener listener = new BaseTask.Listener() {
		@Override
		public void doSuccess(Object obj) {
			result[0] = obj;
		}

		@Override
		public void doFail(Object obj) {
			result[1] = obj == null ? "null" : obj;
		}
	};

	@Before
	public void setUp() {
		ApiServer.start().reset();
	}

	@Test
	public void successReachesListenerWithBean() throws Exception {
		new VersionTask(listener).get();
		idleUntil(() -> result[0] != null || result[1] != null);
		assertTrue(result[0] instanceof VersionBean);
		assertTrue(((VersionBean) result[0]).getVersion().length() > 0);
	}

	@Test
	public void failStatusReachesDoFailWithServerMessage() throws Exception {
		MyApp.auth_token = "no-such-token";
		new AccountTask("1", listener).get();
		idleUntil(() -> result[1] != null);
		assertNull(result[0]);
		assertTrue(String.valueOf(result[1]), ((String) result[1]).matches("\\d+ .+"));
	}

	@Test
	public void unreachableServerReachesDoFail() throws Exception {
		ApiServer.start().stop();
		try {
			new VersionTask(listener).get();
			idleUntil(() -> result[1] != null);
			assertNull(result[0]);
		} finally {
			ApiServer.start();
		}
	}

	@Test
	public void cancelledRequestReachesNeither() throws Exception {
		BaseTask task = new VersionTask(listener);
		task.get();
		task.setCancel(true);
		settle();
		assertNull(result[0]);
		assertNull(result[1]);
	}
}
