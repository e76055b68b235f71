/*
 * Command-line entry point that parses six options into a BasicRequest, sends it with HttpClient,
 * and prints the status code, each header and the body as text. HttpClient.connect starts the
 * request on a background thread, so main returns at once and the listener prints when the attempt
 * finishes.
 */
package com.evriria.common.httpclient;

import java.util.List;
import java.util.Map;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

class App {

    public static void main(String[] args) {
        // Each option takes one argument. The three timeouts become ints. HttpClient hands st and
        // sr to the connection and arms its disconnect timer with the largest of st, sr and sg+1
        // milliseconds.
        Options options = new Options();
        options.addOption("st", true, "socket connection timeout");
        options.addOption("sr", true, "packet read timeout (in between packets)");
        options.addOption("sg", true, "global socket timeout.  hard stop");
        options.addOption("u", true, "url to connect to");
        options.addOption("d", true, "data to send to url.  use querystring style even for post data");
        options.addOption("m", true, "method [GET,POST,PUT,DELETE]");

        HelpFormatter formatter = new HelpFormatter();
        CommandLine cli = null;
        try {
            // A parse failure prints the stack trace and the usage text, then exits with status 1.
            cli = new BasicParser().parse(options, args);
        } catch (Exception e) {
            e.printStackTrace();
            formatter.printHelp("EvriRia HttpClient", options);
            System.exit(1);
        }

        // An option that is left out gives null. Integer.valueOf then throws
        // NumberFormatException, and the catch below prints the usage text and exits with status
        // 1.
        try {
            int st = Integer.valueOf(cli.getOptionValue("st"));
            int sr = Integer.valueOf(cli.getOptionValue("sr"));
            int sg = Integer.valueOf(cli.getOptionValue("sg"));
            String u = cli.getOptionValue("u");
            String d = cli.getOptionValue("d");
            String m = cli.getOptionValue("m");

            BasicRequest request = new BasicRequest();
            request.setUrl(u);
            // getBytes uses the platform default charset.
            request.setData(d.getBytes());
            request.setMethod(Method.fromString(m));
            request.setSocketConnectTimeout(st);
            request.setPacketReadTimeout(sr);
            request.setGlobalTimeout(sg);
            // Supplying a BasicResponse here is what keeps the cast in the listener valid.
            request.setResponsePlaceHolder(new BasicResponse());

            HttpClient client = new HttpClient(request);

            client.connect(response -> {
                System.out.println(response.getCode());
                // A request that got no answer has no headers and no body.
                if (response.getHeaders() != null) {
                    for (Map.Entry<String, List<String>> entry : response.getHeaders().entrySet()) {
                        System.out.println(String.format("%s : %s", entry.getKey(), entry.getValue()));
                    }
                }

                // data stays null when no body or error stream was read, so null prints as an
                // empty line.
                byte[] data = ((BasicResponse) response).getData();

                System.out.println(data == null ? "" : new String(data));
            });

        } catch (Exception e) {
            e.printStackTrace();
            formatter.printHelp("EvriRia HttpClient", options);
            System.exit(1);
        }
    }

}
