/*
 * Part of the stand-in backend (see StubServer): the distributor's account: details, balance, password, email, bank card, phone, feedback.
 */
package server;

class AccountApi {

	private final StubServer server;

	AccountApi(StubServer server) {
		this.server = server;
	}
}
