/*
 * Part of the stand-in backend (see StubServer): the cart, and the parks a distributor sells.
 */
package server;

class CartApi {

	private final StubServer server;

	CartApi(StubServer server) {
		this.server = server;
	}
}
