// Replacement server methods for orders, checkout, top-ups, card secrets and payment.
package server;

final class OrderApi {

	static void register(ApiServer s) {
	}
}
