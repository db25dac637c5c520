package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/*M1打印机发送打印操作线程：与L1同一协议，点阵来自CreateM1DotArray*/
class M1PrintRunnable extends PrintJobThread3 {

    public M1PrintRunnable(ixvodorPrinterOperateHelper printer) {
        super(printer);
    }

    @Override
    protected float verticalScale() {
        return CreateM1DotArray.verticalScale;
    }
}
