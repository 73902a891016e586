// Replacement server methods for the pay password.
package server;

final class SecurityApi {

	static void register(ApiServer s) {
	}
}
