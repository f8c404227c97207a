/*
 * Groups three License subclasses whose notice texts are built into the app. Each returns a fixed
 * name from getName and hard-coded text from loadSummary and loadFullText, ignoring the Context
 * argument; in every class the summary and the full text are the same string.
 */
package mao.filebrowser.ui;

import app.license.License;

import android.content.Context;

/**
 * Package-private holder; the nested classes are static, so each can be created without an
 * instance of this class.
 */
final class Licenses {
    public static final class UnrarLicense extends License {

        @Override
        public final String getName() {
            return "UnRAR";
        }

        /**
         * The concatenated literals form a compile-time constant, so the whole notice is one
         * interned string with no building at run time.
         */
        @Override
        public final String loadSummary(Context context) {
            // Starts with a newline and keeps the notice's indentation and line breaks as part of
            // the returned text.
            return "\n" +
                    "      The source code of UnRAR utility is freeware. This means:\n" +
                    "\n" +
                    "   1. All copyrights to RAR and the utility UnRAR are exclusively\n" +
                    "      owned by the author - Alexander Roshal.\n" +
                    "\n" +
                    "   2. UnRAR source code may be used in any software to handle\n" +
                    "      RAR archives without limitations free of charge, but cannot be\n" +
                    "      used to develop RAR (WinRAR) compatible archiver and to\n" +
                    "      re-create RAR compression algorithm, which is proprietary.\n" +
                    "      Distribution of modified UnRAR source code in separate form\n" +
                    "      or as a part of other software is permitted, provided that\n" +
                    "      full text of this paragraph, starting from \"UnRAR source code\"\n" +
                    "      words, is included in license, or in documentation if license\n" +
                    "      is not available, and in source code comments of resulting package.\n" +
                    "\n" +
                    "   3. The UnRAR utility may be freely distributed. It is allowed\n" +
                    "      to distribute UnRAR inside of other software packages.\n" +
                    "\n" +
                    "   4. THE RAR ARCHIVER AND THE UnRAR UTILITY ARE DISTRIBUTED \"AS IS\".\n" +
                    "      NO WARRANTY OF ANY KIND IS EXPRESSED OR IMPLIED.  YOU USE AT \n" +
                    "      YOUR OWN RISK. THE AUTHOR WILL NOT BE LIABLE FOR DATA LOSS, \n" +
                    "      DAMAGES, LOSS OF PROFITS OR ANY OTHER KIND OF LOSS WHILE USING\n" +
                    "      OR MISUSING THIS SOFTWARE.\n" +
                    "\n" +
                    "   5. Installing and using the UnRAR utility signifies acceptance of\n" +
                    "      these terms and conditions of the license.\n" +
                    "\n" +
                    "   6. If you don't agree with terms of the license you must remove\n" +
                    "      UnRAR files from your storage devices and cease to use the\n" +
                    "      utility.\n" +
                    "\n" +
                    "      Thank you for your interest in RAR and UnRAR.\n";
        }

        /**
         * Same text as loadSummary; changing one without the other makes the summary and the full
         * view disagree.
         */
        @Override
        public final String loadFullText(Context context) {
            return "\n" +
                    "      The source code of UnRAR utility is freeware. This means:\n" +
                    "\n" +
                    "   1. All copyrights to RAR and the utility UnRAR are exclusively\n" +
                    "      owned by the author - Alexander Roshal.\n" +
                    "\n" +
                    "   2. UnRAR source code may be used in any software to handle\n" +
                    "      RAR archives without limitations free of charge, but cannot be\n" +
                    "      used to develop RAR (WinRAR) compatible archiver and to\n" +
                    "      re-create RAR compression algorithm, which is proprietary.\n" +
                    "      Distribution of modified UnRAR source code in separate form\n" +
                    "      or as a part of other software is permitted, provided that\n" +
                    "      full text of this paragraph, starting from \"UnRAR source code\"\n" +
                    "      words, is included in license, or in documentation if license\n" +
                    "      is not available, and in source code comments of resulting package.\n" +
                    "\n" +
                    "   3. The UnRAR utility may be freely distributed. It is allowed\n" +
                    "      to distribute UnRAR inside of other software packages.\n" +
                    "\n" +
                    "   4. THE RAR ARCHIVER AND THE UnRAR UTILITY ARE DISTRIBUTED \"AS IS\".\n" +
                    "      NO WARRANTY OF ANY KIND IS EXPRESSED OR IMPLIED.  YOU USE AT \n" +
                    "      YOUR OWN RISK. THE AUTHOR WILL NOT BE LIABLE FOR DATA LOSS, \n" +
                    "      DAMAGES, LOSS OF PROFITS OR ANY OTHER KIND OF LOSS WHILE USING\n" +
                    "      OR MISUSING THIS SOFTWARE.\n" +
                    "\n" +
                    "   5. Installing and using the UnRAR utility signifies acceptance of\n" +
                    "      these terms and conditions of the license.\n" +
                    "\n" +
                    "   6. If you don't agree with terms of the license you must remove\n" +
                    "      UnRAR files from your storage devices and cease to use the\n" +
                    "      utility.\n" +
                    "\n" +
                    "      Thank you for your interest in RAR and UnRAR.\n";
        }
    }

    public static final class HistoricalPermissionLicense extends License {

        @Override
        public final String getName() {
            return "Historical Permission Notice and Disclaimer";
        }

        @Override
        public final String loadSummary(Context context) {
            // Several lines end with a space before the newline; those spaces are part of the
            // returned text.
            return "All Rights Reserved \n" +
                    "\n" +
                    "Permission to use, copy, modify, and distribute this software and its \n" +
                    "documentation for any purpose and without fee is hereby granted, \n" +
                    "provided that the above copyright notice appear in all copies and that \n" +
                    "both that copyright notice and this permission notice appear in \n" +
                    "supporting documentation. \n" +
                    "\n" +
                    "NEIL HODGSON DISCLAIMS ALL WARRANTIES WITH REGARD TO THIS \n" +
                    "SOFTWARE, INCLUDING ALL IMPLIED WARRANTIES OF MERCHANTABILITY \n" +
                    "AND FITNESS, IN NO EVENT SHALL NEIL HODGSON BE LIABLE FOR ANY \n" +
                    "SPECIAL, INDIRECT OR CONSEQUENTIAL DAMAGES OR ANY DAMAGES \n" +
                    "WHATSOEVER RESULTING FROM LOSS OF USE, DATA OR PROFITS, \n" +
                    "WHETHER IN AN ACTION OF CONTRACT, NEGLIGENCE OR OTHER \n" +
                    "TORTIOUS ACTION, ARISING OUT OF OR IN CONNECTION WITH THE USE \n" +
                    "OR PERFORMANCE OF THIS SOFTWARE. ";
        }

        /**
         * Returns the same text as loadSummary.
         */
        @Override
        public final String loadFullText(Context context) {
            return "All Rights Reserved \n" +
                    "\n" +
                    "Permission to use, copy, modify, and distribute this software and its \n" +
                    "documentation for any purpose and without fee is hereby granted, \n" +
                    "provided that the above copyright notice appear in all copies and that \n" +
                    "both that copyright notice and this permission notice appear in \n" +
                    "supporting documentation. \n" +
                    "\n" +
                    "NEIL HODGSON DISCLAIMS ALL WARRANTIES WITH REGARD TO THIS \n" +
                    "SOFTWARE, INCLUDING ALL IMPLIED WARRANTIES OF MERCHANTABILITY \n" +
                    "AND FITNESS, IN NO EVENT SHALL NEIL HODGSON BE LIABLE FOR ANY \n" +
                    "SPECIAL, INDIRECT OR CONSEQUENTIAL DAMAGES OR ANY DAMAGES \n" +
                    "WHATSOEVER RESULTING FROM LOSS OF USE, DATA OR PROFITS, \n" +
                    "WHETHER IN AN ACTION OF CONTRACT, NEGLIGENCE OR OTHER \n" +
                    "TORTIOUS ACTION, ARISING OUT OF OR IN CONNECTION WITH THE USE \n" +
                    "OR PERFORMANCE OF THIS SOFTWARE. ";
        }
    }

    public static final class LgplLicense extends License {
        @Override
        public final String getName() {
            // The version in the name matches the version stated in the notice text below.
            return "GNU Lesser General Public License 2.1";
        }

        @Override
        public final String loadSummary(Context context) {
            return "This library is free software; you can redistribute it and/or modify it under the terms of the GNU Lesser General Public License as published by the Free Software Foundation; either version 2.1 of the License, or (at your option) any later version.\n" +
                    "\n" +
                    "This library is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the GNU Lesser General Public License for more details.\n" +
                    "\n" +
                    "You should have received a copy of the GNU Lesser General Public License along with this library; if not, write to the Free Software Foundation, Inc., 51 Franklin Street, Fifth Floor, Boston, MA 02110-1301 USA\n";
        }

        /**
         * Identical to loadSummary, so both views show the same three paragraphs.
         */
        @Override
        public final String loadFullText(Context context) {
            return "This library is free software; you can redistribute it and/or modify it under the terms of the GNU Lesser General Public License as published by the Free Software Foundation; either version 2.1 of the License, or (at your option) any later version.\n" +
                    "\n" +
                    "This library is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the GNU Lesser General Public License for more details.\n" +
                    "\n" +
                    "You should have received a copy of the GNU Lesser General Public License along with this library; if not, write to the Free Software Foundation, Inc., 51 Franklin Street, Fifth Floor, Boston, MA 02110-1301 USA\n";
        }
    }
}
