/*
 * Rewrites a jar entry by entry into a new jar. Each class file goes through ASM, which renames
 * every type under the shaded prefix by dropping its leading "org/jetbrains/kotlin/", and, in the
 * companion class only, replaces the body of reportRemovedError with a bare return. Other entries
 * are copied byte for byte, and each entry keeps its name and time. The run fails only after the
 * output is written, when the companion class was not met exactly once.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Makes org.jetbrains.kotlin:kotlin-android-extensions usable from kotlin-maven-plugin:
 * 1. relocates org.jetbrains.kotlin.com.intellij.* (the shaded names of kotlin-compiler-embeddable, which the
 *    plugin jar is built against) back to com.intellij.* (kotlin-compiler, which kotlin-maven-plugin runs);
 * 2. makes AndroidComponentRegistrar.Companion.reportRemovedError(..) a no-op: in 1.9.x it reports
 *    "The Android extensions ... plugin is no longer supported" as a compiler ERROR before registering itself.
 * Usage: java -cp asm.jar:asm-commons.jar:asm-tree.jar PatchKotlinAndroidExtensions.java <in.jar> <out.jar>
 */
public class PatchKotlinAndroidExtensions {
    static final String SHADED = "org/jetbrains/kotlin/com/intellij/";
    static final String COMPANION = "org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class";

    public static void main(String[] args) throws Exception {
        Path in = Path.of(args[0]), out = Path.of(args[1]);
        Remapper unshade = new Remapper() {
            @Override public String map(String name) {
                // For example "org/jetbrains/kotlin/com/intellij/psi/PsiElement" becomes
                // "com/intellij/psi/PsiElement"; names outside the prefix pass unchanged.
                return name.startsWith(SHADED) ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        int classes = 0, patched = 0;
        // toAbsolutePath gives a bare file name such as "out.jar" a parent; its relative form
        // would have none, which would be null here.
        Files.createDirectories(out.toAbsolutePath().getParent());
        try (ZipFile zip = new ZipFile(in.toFile());
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data;
                try (InputStream is = zip.getInputStream(entry)) { data = is.readAllBytes(); }
                if (entry.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    // With flags 0 the writer computes neither frames nor maxima, so the
                    // hand-written body below has to state its own.
                    ClassWriter writer = new ClassWriter(0);
                    ClassVisitor cv = new ClassRemapper(writer, unshade);
                    if (entry.getName().equals(COMPANION)) {
                        cv = new ClassVisitor(Opcodes.ASM9, cv) {
                            @Override public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                                MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                                // Every other method of the companion passes through unchanged.
                                if (!name.equals("reportRemovedError")) return mv;
                                mv.visitCode();
                                mv.visitInsn(Opcodes.RETURN);
                                // A bare RETURN needs no stack; the locals count must cover at
                                // least the slots the method's receiver and parameters take.
                                mv.visitMaxs(0, 2);
                                mv.visitEnd();
                                // Returning null makes the reader skip the original instructions,
                                // so only the body written above reaches the class.
                                return null; // drop the original body
                            }
                        };
                        patched++;
                    }
                    reader.accept(cv, 0);
                    data = writer.toByteArray();
                    classes++;
                }
                // A fresh entry carries only the name and time, so sizes and checksum come from
                // the rewritten bytes, not the input's.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setTime(entry.getTime());
                zos.putNextEntry(copy);
                zos.write(data);
                zos.closeEntry();
            }
        }
        if (patched != 1) throw new IllegalStateException("AndroidComponentRegistrar$Companion not found in " + in);
        System.out.println("kotlin-android-extensions patched: " + classes + " classes unshaded, reportRemovedError disabled -> " + out);
    }
}
