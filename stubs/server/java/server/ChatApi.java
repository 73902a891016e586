// Replacement server methods for customer-service chat relay.
package server;

final class ChatApi {

	static void register(ApiServer s) {
	}
}
