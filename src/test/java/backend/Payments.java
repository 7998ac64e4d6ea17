package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Test code only: plays the payment gateway's part of a paid factor, which the backend stand-in
 * never does, by reaching its state through package access.
 */
public final class Payments {

    private Payments() {
    }

    /** Makes the books the user's, as paid factors would. */
    public static void give(BackendServer server, int userId, int... bookIds) {
        synchronized (server) {
            JsonObject u = server.userById(userId);
            for (int id : bookIds)
                if (!server.owns(u, id)) u.getAsJsonArray("books").add(id);
        }
    }

    /** Pays the factor behind a payment link, so its books become the buyer's. */
    public static void markPaid(BackendServer server, String paymentLink) {
        synchronized (server) {
            JsonObject f = server.factors.get(Integer.parseInt(paymentLink.substring(paymentLink.lastIndexOf('/') + 1)));
            if (f == null) throw new IllegalArgumentException("no factor behind " + paymentLink);
            JsonObject u = server.userById(f.get("user").getAsInt());
            for (JsonElement id : f.getAsJsonArray("books"))
                if (!server.owns(u, id.getAsInt())) u.getAsJsonArray("books").add(id);
            f.addProperty("paid", true);
        }
    }
}
