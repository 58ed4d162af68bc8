/*
 * Converts one IM command between its protobuf form and a flat Java object. The object holds the
 * head fields (type, version, sequence and optional text) and a single payload. The byte-array
 * constructor parses a z message, copies the head fields and the body extension, then uses the
 * numeric type to pick which body sub-message becomes the payload. The other constructor takes
 * these values directly. a() goes the other way: it rebuilds a z from the fields and casts the
 * payload to the body class that matches the same type number. The type-to-slot mapping in the two
 * switches must stay aligned so that parsing and then rebuilding keeps the payload in the same
 * slot.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.aa;
import cn.jpush.im.proto.ab;
import cn.jpush.im.proto.ac;
import cn.jpush.im.proto.ad;
import cn.jpush.im.proto.ae;
import cn.jpush.im.proto.af;
import cn.jpush.im.proto.ak;
import cn.jpush.im.proto.am;
import cn.jpush.im.proto.ao;
import cn.jpush.im.proto.aq;
import cn.jpush.im.proto.as;
import cn.jpush.im.proto.aw;
import cn.jpush.im.proto.az;
import cn.jpush.im.proto.bb;
import cn.jpush.im.proto.o;
import cn.jpush.im.proto.q;
import cn.jpush.im.proto.s;
import cn.jpush.im.proto.u_2;
import cn.jpush.im.proto.z;

public final class h {
    /**
     * Parses data as a z message; a parse failure surfaces as the declared exception before any
     * field is set. Head text is copied only when the head carries one, so text stays null
     * otherwise, and the extension is copied whatever the type.
     */
    public h(byte[] data)
            throws com.google.protobuf.jpush.j {
        z command = z.a(data);
        ad head = command.d();
        ab body = command.f();
        this.type = head.d();
        this.version = head.f();
        this.sequence = head.h();
        if (head.j() != null) {
            this.text = head.j().b();
        }
        this.extension = body.N();
        // Picks the body accessor for the type: for example, type 3 reads body.h(), and a() later
        // writes it back through the aw setter. Type 17 and any value outside 1 to 19 reach the
        // default branch.
        switch (this.type) {
            case 1:
                this.payload = body.d();
                break;
            case 2:
                this.payload = body.f();
                break;
            case 3:
                this.payload = body.h();
                break;
            case 4:
                this.payload = body.j();
                break;
            case 5:
                this.payload = body.l();
                break;
            case 6:
                this.payload = body.n();
                break;
            case 7:
                this.payload = body.p();
                break;
            case 8:
                this.payload = body.r();
                break;
            case 9:
                this.payload = body.t();
                break;
            case 10:
                this.payload = body.v();
                break;
            case 11:
                this.payload = body.x();
                break;
            case 12:
                this.payload = body.z();
                break;
            case 13:
                this.payload = body.B();
                break;
            case 14:
                this.payload = body.D();
                break;
            case 15:
                this.payload = body.F();
                break;
            case 16:
                this.payload = body.H();
                break;
            case 18:
                this.payload = body.J();
                break;
            case 19:
                this.payload = body.L();
                break;
            default:
                // Unknown types are reported on standard output and leave the payload null, so a()
                // later writes a body with no payload for this object.
                String message = z_2[8] + this.type;
                System.out.println(z_2[7] + message);
                this.payload = null;
                break;
        }
    }

    /**
     * Builds a command for sending. The extension stays null here, so a() adds none, and g and h
     * keep their defaults, which hides them from toString.
     */
    public h(int type, int version, long sequence, String text, Object payload) {
        this.type = type;
        this.version = 1;
        this.sequence = sequence;
        this.text = text;
        this.payload = payload;
    }

    /**
     * Rebuilds the protobuf command from the current fields; the head always carries type, version
     * and sequence.
     */
    public final z a() {
        ae headBuilder = ad.p().a(this.type).b(this.version).a(this.sequence);
        // Text that is null, empty or whitespace only is left out of the head, so for example "  "
        // is not sent.
        if ((this.text != null) && (!"".equalsIgnoreCase(this.text.trim())))
            headBuilder.a(com.google.protobuf.jpush.c.a(this.text));
        aa commandBuilder = z.h().a(headBuilder.a());
        int type = this.type;
        Object payload = this.payload;
        af extension = this.extension;
        ac bodyBuilder = ab.P();
        // The extension is copied only when set, which happens only through the parsing
        // constructor.
        if (extension != null) {
            bodyBuilder.a(extension);
        }
        // With a null payload the body holds at most the extension. The cast in each case throws
        // ClassCastException if the payload is not the class that matches the type, so callers
        // must pair type and payload correctly.
        if (payload != null) {
            switch (type) {
                case 1:
                    bodyBuilder.a((az) payload);
                    break;
                case 2:
                    bodyBuilder.a((bb) payload);
                    break;
                case 3:
                    bodyBuilder.a((aw) payload);
                    break;
                case 4:
                    bodyBuilder.a((as) payload);
                    break;
                case 5:
                    bodyBuilder.a((cn.jpush.im.proto.d) payload);
                    break;
                case 6:
                    bodyBuilder.a((cn.jpush.im.proto.h) payload);
                    break;
                case 7:
                    bodyBuilder.a((cn.jpush.im.proto.j) payload);
                    break;
                case 8:
                    bodyBuilder.a((o) payload);
                    break;
                case 9:
                    bodyBuilder.a((s) payload);
                    break;
                case 10:
                    bodyBuilder.a((cn.jpush.im.proto.m) payload);
                    break;
                case 11:
                    bodyBuilder.a((q) payload);
                    break;
                case 12:
                    bodyBuilder.a((u_2) payload);
                    break;
                case 13:
                    bodyBuilder.a((ao) payload);
                    break;
                case 14:
                    bodyBuilder.a((ak) payload);
                    break;
                case 15:
                    bodyBuilder.a((aq) payload);
                    break;
                case 16:
                    bodyBuilder.a((am) payload);
                    break;
                case 18:
                    bodyBuilder.a((cn.jpush.im.proto.b) payload);
                    break;
                case 19:
                    bodyBuilder.a((cn.jpush.im.proto.f) payload);
                    break;
                default:
                    // Unknown types are reported through utils.b.a, and the body is built without
                    // the payload instead of failing.
                    cn.jpush.proto.common.utils.b.a(z_2[9] + type);
                    break;
            }
        }
        return commandBuilder.a(bodyBuilder.a()).a();
    }

    /**
     * Exposes the command type so callers can tell which payload class to expect before casting
     * the payload.
     */
    public final int b() {
        return this.type;
    }

    @Override
    public final String toString() {
        // Optional parts appear only when set. g and h appear only when g is zero or more, which
        // the default -1 rules out, and h also needs to be non-null. The payload appears only when
        // non-null, while text is printed even when null.
        return z_2[6] + this.type + z_2[0] + this.version + z_2[5] + this.sequence + z_2[4] + this.text + (this.g >= 0 ? z_2[3] + this.g : "") + (this.g >= 0 && this.h != null ? z_2[2] + this.h : "") + (this.payload == null ? "" : new StringBuilder().append(z_2[1]).append(this.payload.toString()).toString());
    }

    /**
     * Negative means unset; within this class it is only read by toString.
     */
    int g = -1;
    String h;
    Object payload;
    long sequence;
    String text;
    int type;
    int version;
    /**
     * Body extension from a parsed message; null for objects made with the five-argument
     * constructor.
     */
    af extension;
    /**
     * Labels for toString and the unknown-type messages, filled once by the static block; indices
     * 0 to 9 are used.
     */
    private static final String[] z_2;
    static {
        // XOR-decodes the obfuscated strings with a five-value repeating key
        String[] encoded = new String[] {"", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[10];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                int key;
                // The key is chosen by position modulo 5, so positions 0 and 5 share the first
                // key.
                switch (position % 5) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 59;
                        break;
                    default:
                        key = 67;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < chars.length);
            // Interned so repeated labels share one instance.
            decoded[index] = new String(chars).intern();
        }
        z_2 = decoded;
    }
}
