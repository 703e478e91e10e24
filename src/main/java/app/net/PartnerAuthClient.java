/*
 * Requests a session from a partner authentication HTTP endpoint. It builds a JSON body from the
 * static game id and token plus fixed local values, and POSTs it. On HTTP 200 the response body is
 * parsed with Gson into the DTO. Any other status, or any exception along the way, yields null,
 * and the status code is printed to standard output.
 */
package app.net;

import com.quataren.poker.model.AuthenticationAltenteDto;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class PartnerAuthClient {
    // Game ID
    private static int gameId = 29;
    private static String partnerToken = "YOUR_PARTNER_TOKEN";

    public static AuthenticationAltenteDto requestSession() {
        String currency = "USD";
        String balance = "10300.00";
        String uuid = "10";
        String username = "test_user";
        String lang = "en";

        try {
            URL url = new URL("https://staging.api.partner.example/api/v1/partners/auth");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");

            // Values are inserted without escaping, so each must be free of quotes and backslashes
            // to keep the JSON valid; homeUrl is written as the JSON null literal and isDemo as
            // false.
            String jsonInputString = "{"
                    + "\"gameId\": " + gameId + ","
                    + "\"token\": \"" + partnerToken + "\","
                    + "\"balance\": \"" + balance + "\","
                    + "\"currency\": \"" + currency + "\","
                    + "\"uid\": \"" + uuid + "\","
                    + "\"username\": \"" + username + "\","
                    + "\"sessionId\": \"123456\","
                    + "\"homeUrl\": " + null + ","
                    + "\"isDemo\": " + false + ","
                    + "\"lang\": \"" + lang + "\""
                    + "}";

            // try-with-resources closes the output stream once the UTF-8 bytes are written, which
            // completes the request body.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            // Reading the status code sends the request and waits for the response headers.
            int responseCode = connection.getResponseCode();
            System.out.println("Response Code: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // Lines are joined without their line breaks, which leaves JSON content
                    // unchanged.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }

                    // The body carries session credentials, so only its size is logged
                    System.out.println("Response Body: " + response.length() + " chars");
                    return new Gson().fromJson(response.toString(), AuthenticationAltenteDto.class);
                } finally {
                    // The finally block disconnects even when parsing throws; the outer catch then
                    // prints the trace and null is returned.
                    connection.disconnect();
                }
            } else {
                System.out.println("POST request failed");
            }

            // Reached only when the status was not 200.
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
