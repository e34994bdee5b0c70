package com.sylarix.lib;

import com.sylarix.host.GameServer;

import org.junit.rules.ExternalResource;

/**
 * Test helper: the game's stand-in server, up for a whole test class (@ClassRule), so the time
 * check at resume goes online and no connection dialog gets in the way.
 */
public final class GameServerRule extends ExternalResource {
	private GameServer server;

	@Override
	protected void before() throws Exception {
		server = GameServer.start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
