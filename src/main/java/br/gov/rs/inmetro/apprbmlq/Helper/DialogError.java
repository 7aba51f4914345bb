package br.gov.rs.inmetro.apprbmlq.Helper;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import br.gov.rs.inmetro.apprbmlq.R;

public class DialogError {
    private Context _context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View viewLayout;
    private TextView txtMessage;

    public DialogError(Context context){
        _context = context;

        //Definindo o componente para a criação do AlertDialog
        builder = new AlertDialog.Builder(_context);
    }

    public void dialogMsgError(String strMessage){

        //Inflando o layout para ser usado como alerta
        viewLayout = ((Activity)_context).getLayoutInflater().inflate(R.layout.layout_alert_msg_error, null);
        txtMessage = viewLayout.findViewById(R.id.txtAlertMessage);

        //Inserindo o valor da TextView dentro do dialog
        txtMessage.setText(strMessage);

        //Configurando o componente de alerta
        builder.setView(viewLayout)
                .setPositiveButton(R.string.strBtnOK, null);

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setWindowAnimations(R.style.AppTheme_Dialog_Animation);
        dialog.show();

        //Ajustando a coloração do botão
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(_context.getResources().getColor(R.color.colorPrimaryDark));
    }
}
