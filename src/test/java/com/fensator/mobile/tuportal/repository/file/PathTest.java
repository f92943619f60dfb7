package com.fensator.mobile.tuportal.repository.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesAFolderWithItsSubfoldersAndFailsOnAMissingFile() throws Exception {
        File source = folder.newFolder("source");
        Files.write(new File(source, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        new File(source, "sub").mkdir();
        Files.write(new File(source, "sub/b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        String target = folder.getRoot() + "/target/";

        assertTrue(Path.copy(source.getPath(), target));
        assertArrayEquals("b".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(target, "sub/b.txt").toPath()));
        assertTrue(new File(target, "a.txt").isFile());
        assertFalse(Path.copy(folder.getRoot() + "/missing.txt", target + "c.txt"));
    }
}
