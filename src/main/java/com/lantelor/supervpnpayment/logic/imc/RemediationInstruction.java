/*
 * Parses the XML text with the platform DOM parser from its UTF-8 bytes and fills one
 * RemediationInstruction per element child of the root, copying only the known child tags into the
 * public fields. No exception leaves fromXml: it is printed and whatever list exists is returned.
 * A null text fails at getBytes, before any instruction is added, and so gives an empty list.
 * Parsing finishes before the walk starts, so malformed XML never yields a partial list.
 */
package com.lantelor.supervpnpayment.logic.imc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One remediation step that the native charon library sends as XML through
 * CharonVpnService.addRemediationInstruction(String). Each element under the root is one
 * instruction; its "title", "description" and "header" children give the texts and every "item"
 * child one line of the list.
 */
public class RemediationInstruction {
    public String title;
    public String description;
    public String header;
    public final List<String> items = new ArrayList<>();

    /**
     * Returns the instructions in document order; malformed XML gives an empty list.
     */
    public static List<RemediationInstruction> fromXml(String xml) {
        List<RemediationInstruction> instructions = new ArrayList<>();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            NodeList nodes = document.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Text and comment nodes between instructions, such as the whitespace of indented
                // XML, are skipped so that they do not become empty instructions.
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                RemediationInstruction instruction = new RemediationInstruction();
                NodeList fields = nodes.item(i).getChildNodes();
                for (int j = 0; j < fields.getLength(); j++) {
                    if (fields.item(j).getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    Element field = (Element) fields.item(j);
                    // getTextContent joins all the text below the field, so any markup nested
                    // inside it is flattened; trim drops the surrounding whitespace.
                    String text = field.getTextContent().trim();
                    // A repeated title, description or header keeps the last value, while each
                    // item is appended in order; for example, items "a" then "b" give [a, b].
                    switch (field.getTagName()) {
                        case "title":
                            instruction.title = text;
                            break;
                        case "description":
                            instruction.description = text;
                            break;
                        case "header":
                            instruction.header = text;
                            break;
                        case "item":
                            instruction.items.add(text);
                            break;
                        default:
                            break;
                    }
                }
                // An element with none of the known children is still added, with null texts and
                // an empty items list.
                instructions.add(instruction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instructions;
    }
}
