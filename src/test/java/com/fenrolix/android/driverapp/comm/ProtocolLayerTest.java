/*
 * Checks the app's protocol code without a network. A login reply is unmarshalled, processed and
 * applied to the shared Model. Packets with a value the app does not know throw
 * IllegalArgumentException, either while unmarshalling or while processing. A request is
 * marshalled to JSON with its id, name and params, and strings written by SimpleStreamTransceiver
 * are length-framed and read back unchanged.
 */
package com.fenrolix.android.driverapp.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.comm.communication.InputPacketProcessingHelper;
import com.fenrolix.android.driverapp.comm.communication.SimpleStreamTransceiver;
import com.fenrolix.android.driverapp.comm.model.InputPacket;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.marshall.MarshallerImpl;
import com.fenrolix.android.driverapp.marshall.UnmarshallerImpl;
import com.fenrolix.android.driverapp.model.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** The protocol layer: server packets into the Model, requests onto the wire. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolLayerTest {

    /**
     * A complete login reply: the first test asserts the callsign "101", the alias "TestDS" and
     * the currency "UAH" carried in it, and the second test swaps its "daft" value to make it
     * unreadable.
     */
    static final String LOGIN_REPLY = "{\"id\":1,\"rid\":3,"
            + "\"dr\":{\"id\":77,\"drv\":1,\"dcs\":\"101\",\"ds\":1,\"daft\":\"NONE\",\"drt\":{\"drc\":\"4.9\",\"drp\":\"4.8\",\"dro\":120}},"
            + "\"si\":{\"ccv\":\"ad-1.0\",\"lc\":\"en\",\"auu\":\"https://dispatch.example/app\","
            + "\"cs\":[{\"id\":1,\"nm\":\"Done\"}],\"cc\":[{\"id\":1,\"nm\":\"Standard\",\"ccsn\":\"STD\",\"ccdc\":\"#FFFFFF\"}],"
            + "\"ci\":{\"cmnt\":1,\"cmxt\":30,\"cmnd\":100,\"cmxd\":5000,\"ctzo\":120,\"cccr\":\"UAH\"},"
            + "\"dp\":{\"pi\":true,\"piad\":true,\"poad\":true,\"ptl\":true},\"iostv\":[5,10,15],\"postv\":[5,10,15,20],"
            + "\"gdp\":{\"gpltmt\":5000,\"gpltmd\":10},\"dsa\":\"TestDS\",\"pcc\":\"380\",\"fpv\":false,\"pdc\":\"0\"}}";

    private final UnmarshallerImpl unmarshaller = new UnmarshallerImpl();
    private final InputPacketProcessingHelper processing = new InputPacketProcessingHelper();

    @Test
    public void loginReplyLogsTheDriverInWithItsStartupInfo() {
        Model model = Model.getInstance();

        // Parse, process, then apply: the Model is asserted only after updateModel has written the
        // processing result's updates into it.
        InputPacket packet = unmarshaller.unmarshallInputPacket(LOGIN_REPLY);
        InputPacketProcessingHelper.ProcessingResult result = processing.processInputPacket(packet);
        processing.updateModel(result.getModelUpdates(), model);

        assertTrue(model.isLoggedIn());
        assertEquals("101", model.getDriver().getCallsign());
        assertEquals("TestDS", model.getDsAlias());
        assertEquals("UAH", model.getCityInfo().getCountryCurrency());
        assertTrue(model.getDriverPermissions().isDriverCanSetToll());
    }

    @Test
    public void packetsTheAppCannotReadAreDropped() {
        // an autoprocessing filter type the app does not know
        assertThrows(IllegalArgumentException.class, () -> unmarshaller.unmarshallInputPacket(
                LOGIN_REPLY.replace("\"daft\":\"NONE\"", "\"daft\":\"SOMETHING_ELSE\"")));
        // a message type the app does not know: the whole packet is discarded
        InputPacket unknownMessage = unmarshaller.unmarshallInputPacket("{\"id\":2,\"mg\":{\"ty\":99,\"te\":\"?\"}}");
        // Here unmarshalling succeeds and the throw comes from processing, so an unknown message
        // type is caught one stage later than an unknown filter type.
        assertThrows(IllegalArgumentException.class, () -> processing.processInputPacket(unknownMessage));
    }

    @Test
    public void requestIsMarshalledWithItsIdRequestAndParams() throws Exception {
        OutputRequest request = new OutputRequest("getData");
        request.setId(7);
        request.getParams().setRequestedData("sectors");

        // The marshalled string is parsed back with org.json, so the test checks field values, not
        // key order or spacing.
        JSONObject json = new JSONObject(new MarshallerImpl().marshallOutputPacket(request));

        assertEquals(7, json.getInt("id"));
        assertEquals("getData", json.getString("request"));
        assertEquals("sectors", json.getJSONObject("params").getString("requestedData"));
    }

    @Test
    public void framesUseTheShortAndTheLongLengthForm() throws Exception {
        // 70000 characters of 'x' are 70000 UTF-8 bytes, more than the 65535 a two-byte length can
        // hold, so this string needs the long form.
        char[] big = new char[70000];
        Arrays.fill(big, 'x');
        String longText = new String(big);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // The writer gets an empty input because it only transmits; everything it writes lands in
        // the wire buffer.
        SimpleStreamTransceiver writer = new SimpleStreamTransceiver(new ByteArrayInputStream(new byte[0]), wire);
        writer.transmitString("{\"a\":\"й\"}", true);
        writer.transmitString(longText, true);

        byte[] bytes = wire.toByteArray();
        // The short string is 9 characters but 10 UTF-8 bytes, since й takes two. The length 0, 10
        // fills two bytes and the payload the next ten, so the second frame starts at index 12
        // with 0xFF 0xFF.
        assertEquals(0, bytes[0]);
        assertEquals(10, bytes[1]); // UTF-8 bytes, not characters
        assertEquals((byte) 0xFF, bytes[12]);
        assertEquals((byte) 0xFF, bytes[13]);

        // A fresh reader over the same bytes must return both strings in the order they were
        // written.
        SimpleStreamTransceiver reader = new SimpleStreamTransceiver(new ByteArrayInputStream(bytes), new ByteArrayOutputStream());
        assertEquals("{\"a\":\"й\"}", reader.receiveString());
        assertEquals(longText, reader.receiveString());
    }
}
