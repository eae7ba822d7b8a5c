// Stand-in for the TNK Pub SDK's Helper (not served): decodes the SDK's hex-encoded strings (response field names,
// view ids, built-in JSON templates). They are XORed with one key stream from their first byte; the key stream below
// was recovered from the tree's own encoded strings (field names and JSON templates, AdResponse/AdBaseView/StyleConfig).
package com.tnkfactory.ad.pub.internal;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Helper {
    private static final byte[] KEY = bytes(
            "a61861f68931f10b931f04235e9955d0eaba63794425a8e97037d71e7f85c6585528a730cce403812d5de22d9575696902becfe3b396213e"
            + "3aa6769f7f64aa0a5b50d9cb305ec7f6732bd27856c396e05c0aac69a027056940c66e8840670469ece72b65d67263f017323a8e0c5d8e42"
            + "fd0c70cbcd11bc1b96a5a653713e27614b92c850009aca1f7baf1d7adc6bc084503938441b91cb4864a4d43159138d6a27ecf75406c96b04"
            + "73b6727aab4ccaf01048f06c36553f52b2b20a2d152d036921d80d5968c79255a94a37530cb38d8571b7c695042dd1a6f670c607de2fd8d1"
            + "b268f596e983298c18198090f99e49bf9114b2bce63dadc75ec2800abc625a565ab8c8ae5660aa28a6b1630f08870baef6549f6ecdb01fba"
            + "3ca6e20a56c9ba1a7084207dc476795ed68558f42fe51e522d7ab565369574462855de104ed58c6b191e303e28b0c1ed0bbe83055153ce0a"
            + "cf97b5b91c27972d18006f672f7f7d5af8ce2301aa1e86adedfb75c9b481edecb80a1fda5ecdb83a01cc80e72bf575b3f20baedf6fcb654a"
            + "529d73a1ca0c5dbd900b0f07ed8d4e8ef96a75c7cd8dcf881abdcf9be392e8587a345979582ac9c7a0872252001964a8c3fcf82f2924f29a"
            + "fdcb126aca59f1adf40164daef38e701d7eba575f8efc8bcf513fcf5550a9375f4790247138cafd690595c758e1d7c494de7032192155f9d"
            + "a841901760d1d0c92d32c1509129fac96dfac541983d6464e7445aba73691407ae5cf5a83ad220e63d84e9822751d1c75d4a7941cfe957f0"
            + "5953e71179f1aa4cafe1891ec7a1d693adeece57c2569da197fe46f5bc84ceef06636de1fcc65731f5032a4b434837d521fdec03e47a4a03"
            + "1086d87d60600b139728ce176d6e45799d540e169c4d8321b64014ed27aa6cf9e779dd5a4b28edb85a18263cec533de8b6c588d4d91b41df"
            + "7b9616ebda6aa3442dbf4248d511d20cd11213525ae71190ab3f1ee401b240a5647b992eb4dc18a87a2fccd685e7d77b4d33897caa20c31c"
            + "ccabb057b5d36103b5680ff318bcfad5539e1ccf497de26fb98120ab97483aa82bc7884430eaf4b45cc8e8f3220750dd92a497779b95bcf5"
            + "d56226579e4a1e03784aad359d8e693bc4e05493bb4272006d372861621be050083165867038a27fa9e09bd13e6e7ab97f1a49e81e938540"
            + "6de7449563fcbf5c9d75b94778750af75a48bf9de55faa47367bf0f3b3dd74d9365c6571a5732e13e01b1e92da70206d5aa08e459d");
    private static final Map<String, String> LOOKED_UP = new ConcurrentHashMap<>();

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String decode(String hex) {
        byte[] b = bytes(hex);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= KEY[i];
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** decode, kept: for the view ids and style keys read again and again */
    public static String lookup(String hex) {
        return LOOKED_UP.computeIfAbsent(hex, Helper::decode);
    }
}
