// Stand-in for the Evernote note store service, which tests cannot reach: a small server on
// 127.0.0.1 that answers the note-store calls the clipper makes (createNote, listNotebooks,
// listTags) in Thrift's binary protocol over HTTP POST, decoded and encoded with the protocol
// classes evernote-api carries, and keeps every note it gets. It knows one account, with the
// token given; the app reaches it through the note-store URL in the "evernote.session" settings.
package com.evernote.server;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class NoteStoreServer {
    private final HttpServer server;
    private final String token;
    private final List<Notebook> notebooks = new ArrayList<Notebook>();
    private final List<Tag> tags = new ArrayList<Tag>();
    private final List<Note> notes = new ArrayList<Note>();
    private int nextId = 1;

    /** An account with a default notebook, reached with the given token. */
    public NoteStoreServer(String token) throws IOException {
        this.token = token;
        addNotebook("My Notebook").setDefaultNotebook(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String noteStoreUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/edam/note/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Notebook addNotebook(String name) {
        Notebook notebook = new Notebook();
        notebook.setGuid(newGuid());
        notebook.setName(name);
        notebooks.add(notebook);
        return notebook;
    }

    public synchronized Tag addTag(String name) {
        Tag tag = new Tag();
        tag.setGuid(newGuid());
        tag.setName(name);
        tags.add(tag);
        return tag;
    }

    /** The notes created so far, oldest first. */
    public synchronized List<Note> notes() {
        return new ArrayList<Note>(notes);
    }

    private String newGuid() {
        // GUIDs here come from one counter shared by notebooks, tags and notes, zero-padded to
        // twelve digits: the default notebook made in the constructor takes nextId 1 and gets
        // 00000000-0000-0000-0000-000000000001, and the next new object gets ...000000000002. The
        // real service issues random UUIDs instead, so tests must not rely on this order.
        return String.format("00000000-0000-0000-0000-%012d", nextId++);
    }

    private void handle(HttpExchange exchange) throws IOException {
        StreamTransport transport = new StreamTransport(exchange.getRequestBody());
        TProtocol protocol = new TBinaryProtocol(transport);
        try {
            answer(protocol);
        } catch (TException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] reply = transport.out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** Reads one call, then writes its result: the value as field 0, or an error as field 1-3. */
    private synchronized void answer(TProtocol p) throws TException {
        TMessage call = p.readMessageBegin();
        String auth = null;
        Note note = null;
        p.readStructBegin();
        for (TField f = p.readFieldBegin(); f.type != TType.STOP; f = p.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRING) {
                auth = p.readString();
            } else if (f.id == 2 && f.type == TType.STRUCT) {
                note = new Note();
                note.read(p);
            } else {
                TProtocolUtil.skip(p, f.type);
            }
            p.readFieldEnd();
        }
        p.readStructEnd();
        p.readMessageEnd();

        Object result;
        try {
            if (!token.equals(auth)) {
                EDAMUserException denied = new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
                denied.setParameter("authenticationToken");
                throw denied;
            }
            if ("createNote".equals(call.name)) {
                result = createNote(note);
            } else if ("listNotebooks".equals(call.name)) {
                result = new ArrayList<Notebook>(notebooks);
            } else if ("listTags".equals(call.name)) {
                result = new ArrayList<Tag>(tags);
            } else {
                // Every call other than createNote, listNotebooks and listTags ends here with an
                // UNKNOWN_METHOD application exception, whereas the real note store implements its
                // whole API. Because this return skips the reply struct below, the client sees an
                // exception message, not a result.
                p.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
                new TApplicationException(TApplicationException.UNKNOWN_METHOD, call.name).write(p);
                p.writeMessageEnd();
                return;
            }
        } catch (EDAMUserException e) {
            result = e;
        } catch (EDAMNotFoundException e) {
            result = e;
        }

        p.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        p.writeStructBegin(new TStruct(call.name + "_result"));
        if (result instanceof List) {
            List<?> list = (List<?>) result;
            p.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
            p.writeListBegin(new TList(TType.STRUCT, list.size()));
            for (Object item : list) {
                ((TBase<?>) item).write(p);
            }
            p.writeListEnd();
        } else {
            short id = result instanceof EDAMUserException ? (short) 1
                    : result instanceof EDAMNotFoundException ? (short) 3 : (short) 0;
            p.writeFieldBegin(new TField("result", TType.STRUCT, id));
            ((TBase<?>) result).write(p);
        }
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeMessageEnd();
    }

    /**
     * Files the note in the notebook it names, or the default one; tag names new to the account
     * become tags.
     */
    private Note createNote(Note note) throws EDAMUserException, EDAMNotFoundException {
        if (note == null || !note.isSetTitle() || !note.isSetContent()) {
            EDAMUserException bad = new EDAMUserException(EDAMErrorCode.DATA_REQUIRED);
            bad.setParameter(note == null ? "Note" : note.isSetTitle() ? "Note.content" : "Note.title");
            throw bad;
        }
        if (!note.isSetNotebookGuid()) {
            note.setNotebookGuid(notebooks.get(0).getGuid());
        } else if (find(notebooks, note.getNotebookGuid()) == null) {
            EDAMNotFoundException missing = new EDAMNotFoundException();
            missing.setIdentifier("Note.notebookGuid");
            missing.setKey(note.getNotebookGuid());
            throw missing;
        }
        if (note.isSetTagNames()) {
            for (String name : note.getTagNames()) {
                Tag tag = null;
                for (Tag t : tags) {
                    if (t.getName().equalsIgnoreCase(name)) {
                        tag = t;
                    }
                }
                note.addToTagGuids((tag != null ? tag : addTag(name)).getGuid());
            }
        }
        note.setGuid(newGuid());
        note.setCreated(System.currentTimeMillis());
        note.setUpdated(note.getCreated());
        note.setActive(true);
        notes.add(note);
        return note;
    }

    private static Notebook find(List<Notebook> list, String guid) {
        for (Notebook notebook : list) {
            if (notebook.getGuid().equals(guid)) {
                return notebook;
            }
        }
        return null;
    }

    /** The request body as the protocol's input; what the protocol writes is kept in out. */
    private static class StreamTransport extends TTransport {
        final InputStream in;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        StreamTransport(InputStream in) {
            this.in = in;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public int read(byte[] buf, int off, int len) throws TTransportException {
            try {
                int n = in.read(buf, off, len);
                if (n < 0) {
                    throw new TTransportException(TTransportException.END_OF_FILE);
                }
                return n;
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            out.write(buf, off, len);
        }
    }
}
