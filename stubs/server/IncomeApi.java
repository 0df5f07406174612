/*
 * Part of the stand-in backend (see StubServer): a distributor's profit by day, park and ticket.
 */
package server;

class IncomeApi {

	private final StubServer server;

	IncomeApi(StubServer server) {
		this.server = server;
	}
}
