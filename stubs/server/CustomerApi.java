/*
 * Part of the stand-in backend (see StubServer): a distributor's customers: the list, renewals, registering a new one, their sales.
 */
package server;

class CustomerApi {

	private final StubServer server;

	CustomerApi(StubServer server) {
		this.server = server;
	}
}
