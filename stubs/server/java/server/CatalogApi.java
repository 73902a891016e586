// Replacement server methods for games, areas, servers, camps, offers, collections, roles and the web pages.
package server;

final class CatalogApi {

	static void register(ApiServer s) {
	}
}
