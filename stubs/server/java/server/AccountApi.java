// Replacement server methods for passport, registration, password, device and phone binding, feedback, survey and the chat account.
package server;

final class AccountApi {

	static void register(ApiServer s) {
	}
}
