/*
 * Part of the stand-in backend (see StubServer): orders and their payment with the account balance, refunds, date changes and recharges.
 */
package server;

class OrderApi {

	private final StubServer server;

	OrderApi(StubServer server) {
		this.server = server;
	}
}
