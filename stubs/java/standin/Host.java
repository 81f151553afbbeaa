// Stand-in for the platform host: reads commands from standard input, one a line, runs the
// project's plug-ins and services as the platform does and prints each result (JSON for objects,
// the message for an exception). Settings: system properties db.url and public.resource.server.
//   list <entity>                      rows of an entity, one JSON object a line
//   op <entity> <opKey> [pk ...]       the registered operation plug-ins on these rows (pk 0: a new, unsaved row)
//   listop <entity> <opKey> [pk ...]   a list button: the registered list plug-ins, these rows selected
//   create <envType> | info | find <accountId>     ThirdAppApplyClientService
//   service <method> <json>            ThirdAppApplyService.<method>(ThirdAppApplyDto read from json)
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.open.res.plugin.service.ServiceFacetory;
import kd.bos.open.res.plugin.service.ThirdAppApplyService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Host {

    public static void main(String[] args) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.trim().isEmpty()) {
                System.out.println(exec(line));
                System.out.flush();
            }
        }
    }

    /** Runs one command line and gives back what it prints. */
    public static String exec(String line) {
        String[] words = line.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        try {
            switch (words[0]) {
                case "list":
                    for (DynamicObject row : Orm.query(words[1])) {
                        out.append(row).append('\n');
                    }
                    break;
                case "op":
                    operate(words[1], words[2], rows(words));
                    out.append("ok");
                    break;
                case "listop":
                    listOperate(words, out);
                    break;
                case "create":
                    ServiceFacetory.getThirdAppApplyClientService().createThirdAppApplyByEnvType(words.length > 1 ? words[1] : null);
                    out.append("ok");
                    break;
                case "info":
                    out.append(JSON.toJSONString(ServiceFacetory.getThirdAppApplyClientService().findThirdAppApplyInfo(new ThirdAppApplyInfoDto())));
                    break;
                case "find":
                    out.append(JSON.toJSONString(ServiceFacetory.getThirdAppApplyClientService().findThirdAppApply(words[1])));
                    break;
                case "service":
                    String[] parts = line.trim().split("\\s+", 3);
                    ThirdAppApplyDto dto = JSON.parseObject(parts[2], ThirdAppApplyDto.class);
                    Object answer = ThirdAppApplyService.class.getMethod(parts[1], ThirdAppApplyDto.class)
                        .invoke(ServiceFacetory.getThirdAppApplyService(), dto);
                    out.append(JSON.toJSONString(answer));
                    break;
                default:
                    out.append("unknown command: ").append(words[0]);
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out.append(cause.getMessage() != null ? cause.getMessage() : cause.toString());
        }
        return out.toString().trim();
    }

    private static List<DynamicObject> rows(String[] words) {
        List<DynamicObject> rows = new ArrayList<>();
        for (int i = 3; i < words.length; i++) {
            rows.add("0".equals(words[i]) ? BusinessDataServiceHelper.newDynamicObject(words[1])
                : Objects.requireNonNull(BusinessDataServiceHelper.loadSingle(Long.valueOf(words[i]), words[1]), "no row " + words[i]));
        }
        return rows;
    }

    /** Each event goes to every plug-in registered on the operation before the next event. */
    private static void operate(String entity, String opKey, List<DynamicObject> rows) throws ReflectiveOperationException {
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String name : Orm.plugins(entity + ".op." + opKey)) {
            plugins.add((AbstractOperationServicePlugIn) Class.forName(name).newInstance());
        }
        DynamicObject[] data = rows.toArray(new DynamicObject[0]);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, data));
        }
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, data));
        }
    }

    /** A list view with these rows selected; it prints each tip and each form it shows. */
    private static void listOperate(String[] words, StringBuilder out) throws ReflectiveOperationException {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (int i = 3; i < words.length; i++) {
            selected.add(Long.valueOf(words[i]));
        }
        IListView view = new IListView() {
            public ListSelectedRowCollection getSelectedRows() {
                return selected;
            }

            public void showTipNotification(String message) {
                out.append("tip: ").append(message).append('\n');
            }

            public void showTipNotification(String message, int duration) {
                showTipNotification(message);
            }

            public void showForm(BillShowParameter parameter) {
                out.append("form: ").append(JSON.toJSONString(parameter)).append('\n');
            }
        };
        for (String name : Orm.plugins(words[1] + ".list")) {
            AbstractListPlugin plugin = (AbstractListPlugin) Class.forName(name).newInstance();
            plugin.setView(view);
            plugin.afterDoOperation(new AfterDoOperationEventArgs(words[2]));
        }
    }
}
