/*
 * Rewrites an Android resource archive in place, then edits the generated R sources, so that type
 * ids 1 and 2 of package 0x7f trade places everywhere. main copies every zip entry into a sibling
 * file. On the way it patches resources.arsc through table, tablePackage and entries, and compiled
 * XML through xml. All of these pass ids through swap and value. After every entry is written, the
 * copy is moved over the original, and the id literals in the .java files under the second
 * argument are rewritten with the same 1↔2 rule.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step, run by build/android-resources.sh as
 * {@code java SwapResourceTypes.java resources.ap_ generated-R-folder}.
 * Debian's aapt (v1) must give type id 1 to attr, while the app's R.java has anim at type 1. So
 * the resources are built with anim at type 2, and this swaps the type ids 1 and 2 of package
 * 0x7f everywhere they occur: in resources.arsc, in the compiled XML files of the package and in
 * the generated library R classes.
 */
public class SwapResourceTypes {

    /**
     * args[0] is the archive and args[1] the folder of generated sources; both must be given.
     */
    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        // The archive is replaced only at the end, by the move, so a failure while copying leaves
        // the original untouched.
        Path swapped = Path.of(args[0] + ".swapped");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(swapped))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data;
                try (InputStream stream = in.getInputStream(entry)) {
                    data = stream.readAllBytes();
                }
                // wrap shares the array, so every put on buffer changes the bytes that are written
                // out below; the chunk formats are little-endian.
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    table(buffer);
                } else if (entry.getName().endsWith(".xml") && data.length > 8 && buffer.getShort(0) == 0x0003) {
                    xml(buffer);
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs size, compressed size and CRC set before putNextEntry for
                // STORED entries, and they are taken from the patched bytes; DEFLATED entries get
                // theirs from the stream.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(swapped, apk, StandardCopyOption.REPLACE_EXISTING);

        // Group 1 is the type digit and group 2 the four-digit entry, so only type 1 or 2 of
        // package 0x7f matches.
        Pattern id = Pattern.compile("0x7f0([12])([0-9a-fA-F]{4})");
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Path.of(args[1]))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher m = id.matcher(Files.readString(source, StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            while (m.find()) {
                // 3 - type exchanges 1 and 2: 0x7f010005 becomes 0x7f020005; the replacement holds
                // no $ or \, so appendReplacement takes it literally.
                m.appendReplacement(text, "0x7f0" + (3 - Integer.parseInt(m.group(1))) + m.group(2));
            }
            m.appendTail(text);
            // Every .java file is rewritten, including those with no match.
            Files.writeString(source, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * An id is 0xPPTTEEEE; anything outside package 0x7f, types 1 and 2, comes back unchanged. For
     * example, 0x7f020010 has type 2, the mask leaves 0x7f000010, and OR-ing in 1 << 16 gives
     * 0x7f010010.
     */
    static int swap(int id) {
        int type = (id >>> 16) & 0xff;
        if ((id >>> 24) != 0x7f || (type != 1 && type != 2)) {
            return id;
        }
        return (id & 0xff00ffff) | ((3 - type) << 16);
    }

    /** A Res_value: size (2), res0 (1), dataType (1), data (4). References and attributes are swapped. */
    static void value(ByteBuffer b, int at) {
        // 0x01 and 0x02 are reference and attribute, 0x07 and 0x08 their dynamic forms; for other
        // types the data is not an id and is left alone.
        int dataType = b.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(at + 4, swap(b.getInt(at + 4)));
        }
    }

    static int u16(ByteBuffer b, int at) {
        return b.getShort(at) & 0xffff;
    }

    static void table(ByteBuffer b) {
        // Walks the top-level chunks: the first one starts at the file's header size, and each
        // chunk's total size sits at +4; 0x0200 is a package chunk, with its id at +8.
        for (int pos = u16(b, 2); pos < b.limit(); pos += b.getInt(pos + 4)) {
            if (u16(b, pos) == 0x0200 && b.getInt(pos + 8) == 0x7f) {
                tablePackage(b, pos);
            }
        }
    }

    static void tablePackage(ByteBuffer b, int start) {
        int end = start + b.getInt(start + 4);
        // type id i + 1 is named by string i of the type string pool: swap the first two names
        int typeStrings = start + b.getInt(start + 268);
        // The pool's offset array begins after its header; exchanging the first two offsets swaps
        // the names without moving string data.
        int names = typeStrings + u16(b, typeStrings + 2);
        int first = b.getInt(names);
        b.putInt(names, b.getInt(names + 4));
        b.putInt(names + 4, first);
        // Bit 0 of the pool flags marks it sorted, which the exchange has just undone.
        b.putInt(typeStrings + 16, b.getInt(typeStrings + 16) & ~1); // no longer sorted

        // Inside the package, 0x0202 (typeSpec) and 0x0201 (type) chunks carry their type id in
        // the byte at +8.
        for (int pos = start + u16(b, start + 2); pos < end; pos += b.getInt(pos + 4)) {
            int chunk = u16(b, pos);
            if (chunk == 0x0201 || chunk == 0x0202) {
                int typeId = b.get(pos + 8) & 0xff;
                if (typeId == 1 || typeId == 2) {
                    b.put(pos + 8, (byte) (3 - typeId));
                }
            }
            if (chunk == 0x0201) {
                entries(b, pos);
            }
        }
    }

    /** The entries of one ResTable_type: a plain value, or a bag whose parent and keys are ids too. */
    static void entries(ByteBuffer b, int type) {
        // entryCount is at +12, entriesStart at +16, and the u32 offset array follows the chunk
        // header.
        int count = b.getInt(type + 12);
        int data = type + b.getInt(type + 16);
        int offsets = type + u16(b, type + 2);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(offsets + 4 * i);
            // An offset of -1 marks an entry absent in this configuration.
            if (offset == -1) {
                continue;
            }
            int entry = data + offset;
            int size = u16(b, entry);
            // Flag bit 0x0001 marks a map entry; otherwise the Res_value follows the entry header
            // of length size.
            if ((u16(b, entry + 2) & 0x0001) == 0) {
                value(b, entry + size);
                continue;
            }
            // The parent is at +8 and the count at +12; each map is a 4-byte name id followed by
            // an 8-byte Res_value, which is why map advances by 12.
            b.putInt(entry + 8, swap(b.getInt(entry + 8)));
            int maps = b.getInt(entry + 12);
            for (int k = 0, map = entry + size; k < maps; k++, map += 12) {
                b.putInt(map, swap(b.getInt(map)));
                value(b, map + 4);
            }
        }
    }

    /** A compiled XML file: its resource map of attribute ids, and the values of elements and text. */
    static void xml(ByteBuffer b) {
        // 0x0180 is the resource map, a u32 id array running to the chunk's end; 0x0102 a start
        // element, whose attributes each hold their typed value at +12; 0x0104 CDATA, with its
        // typed value after a 4-byte string index.
        for (int pos = u16(b, 2); pos < b.limit(); pos += b.getInt(pos + 4)) {
            int chunk = u16(b, pos);
            int header = u16(b, pos + 2);
            if (chunk == 0x0180) {
                for (int at = pos + header; at < pos + b.getInt(pos + 4); at += 4) {
                    b.putInt(at, swap(b.getInt(at)));
                }
            } else if (chunk == 0x0102) {
                int ext = pos + header;
                // attributeStart is counted from the start of the extension, not the chunk.
                int attributeStart = u16(b, ext + 8);
                int attributeSize = u16(b, ext + 10);
                int attributeCount = u16(b, ext + 12);
                for (int k = 0; k < attributeCount; k++) {
                    value(b, ext + attributeStart + k * attributeSize + 12);
                }
            } else if (chunk == 0x0104) {
                value(b, pos + header + 4);
            }
        }
    }
}
