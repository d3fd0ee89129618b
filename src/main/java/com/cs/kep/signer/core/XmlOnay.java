package com.cs.kep.signer.core;

import java.io.IOException;
import java.util.Map;

import javax.swing.JFrame;

public class XmlOnay extends JFrame {

    public XmlOnay(KEPSignerApplet applet, Map<String, String> documents) throws IOException {
        throw new UnsupportedOperationException("İMZALA for XML, approval one by one: issue 6");
    }
}
