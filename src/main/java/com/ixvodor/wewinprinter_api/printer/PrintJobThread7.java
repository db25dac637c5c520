/*
 * Runs one print job on its own thread. It first waits for a printer connection and for the
 * dot-array producer to queue at least one label. Then, for every label and every copy of it, it
 * sends an optional RFID data frame and one image frame per layer, polling the printer between
 * copies. Each frame starts with 0x66, then a length, a command byte, a body, and a last byte from
 * getCheckNum. Replies go through parsingResponseByteArray into the shared responseResult, whose
 * responseType drives every retry and wait loop. Progress text lives in static
 * ixvodorPrinterAsyncProgress fields, and outcomes are reported as codes through
 * callbackPrinterOperateInterface.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * Extends the response parser so that every printer reply can be turned into a ResponseResult
 * inside this thread.
 */
class PrintJobThread7 extends ixvodorPrinterParsingProtocol implements Runnable {

	/**
	 * The four control frames that sendCommand can build; their order here does not set the code
	 * byte, because the switch in sendCommand does.
	 */
	private enum  PrintCommand{
		search,
		pause,
		restore,
		cancel;
	}

	private final ixvodorPrinterOperateHelper operateHelper;
	/**
	 * Holds the shared state of the job. Each parse replaces it, and run and handleResponses also
	 * write its responseType directly to steer the next loop, so the reply it holds may be stale.
	 */
	private ResponseResult responseResult = new ResponseResult();
	
    public PrintJobThread7(ixvodorPrinterOperateHelper operateHelper) {
		super(operateHelper);
		this.operateHelper = operateHelper;
	}

    /**
     * Repeats the cancel command until the reply is no longer resend.
     */
    private void sendCancelUntilDone() {
		// Starting at resend makes at least one cancel frame go out. Any other reply ends the
		// loop, including failure replies, so the caller does not learn whether the cancel took
		// effect.
		ResponseType responseType = ResponseType.resend;
		while (responseType == ResponseType.resend) {
			ResponseResult r =  parsingResponseByteArray(sendCommand(PrintCommand.cancel));
			responseType = r.responseType;
		}
	}
	
    private byte[] sendCommand(PrintCommand command) {
        // Every control frame is 6 bytes: 0x66, the length 6 in two bytes, command byte 0x10, a
        // sub-command, and the trailing byte.
        byte[] commandBytes = new byte[6];
        commandBytes[0] = (byte) 0x66;

        commandBytes[1] = (byte) 0x06;
        commandBytes[2] = (byte) 0x00;
        commandBytes[3] = (byte) 0x10;
        // The sub-command byte is 0 for search, 1 for pause, 2 for restore and 3 for cancel.
        switch (command) {
			case pause:
				commandBytes[4] = (byte) 0x01;
				break;
			case restore:
				commandBytes[4] = (byte) 0x02;
				break;
			case cancel:
				commandBytes[4] = (byte) 0x03;
				break;
			case search:
			default:
				commandBytes[4] = (byte) 0x00;
				break;
		}
        // getCheckNum receives the whole array while byte 5 is still zero, so the trailing byte is
        // computed over bytes 0 to 4 plus that zero.
        commandBytes[5] = operateHelper.getCheckNum(commandBytes);

        byte[] bytes = operateHelper.sendMessage(commandBytes, 0, true, 10000);
        return bytes;
    }
    
    private byte[] sendRfidData(ArrayList<byte[]> rfidList, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {
    	int len = 0;
    	int datalen = 0;
    	int pos = 0;

    	// Wraps each RFID payload as [location code, length, bytes...]. The location codes are
    	// user 3, tid 2, reserved 0, and epc or any other value 1. Example: a 6-byte EPC payload
    	// becomes 8 bytes starting 1, 6.
    	ArrayList<byte[]> rfidlist = new ArrayList<byte[]>();
        for (byte[] bytes : rfidList) {
        	len = bytes.length;
            datalen += len + 2;
            
            byte[] data = new byte[len + 2];
            data[0] = 0;
            switch (storageLocation) {
				case user:
					data[0] = 3;
					break;
				case reserved:
					break;
				case tid:
					data[0] = 2;
					break;
				case epc:
				default:
					data[0] = 1;
					break;
			}
            // Only the low 8 bits of the payload length are kept, so a 300-byte payload would be
            // labelled 44.
            data[1] = (byte) (0xFF & len);
            pos = 2;
            for (byte value : bytes) {
            	data[pos] = value;
            	pos++;
            }
            rfidlist.add(data);
        }

        // The frame size is the wrapped data plus 4 header bytes plus 1 trailing byte. Example:
        // one 6-byte payload gives datalen 8, a 13-byte frame, data at indexes 4 to 11 and the
        // trailing byte at index 12.
        byte[] commandBytes = new byte[datalen + 4 + 1];
        commandBytes[0] = (byte) 0x66;
        
        byte[] hexResult = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(datalen + 4 + 1));
        int datalen1 = datalen + 4 + 1;
        // Above 255, the helper's two-byte result goes in with its second byte first. Smaller
        // values fill byte 1 and leave byte 2 at zero.
        if (datalen1 > 255) {
	        commandBytes[1] = hexResult[1];
	        commandBytes[2] = hexResult[0];
        } else {
        	commandBytes[1] = hexResult[0];
            commandBytes[2] = (byte) 0x00;
        }
        commandBytes[3] = (byte) 0x1A;
        
        int index = 4;
        for (byte[] data : rfidlist) {
	        for (byte value : data) {
	        	commandBytes[index] = value;
	        	index++;
	        }
        }

        // Index datalen + 4 is the last slot, which is still zero when getCheckNum runs, as in
        // sendCommand.
        commandBytes[datalen + 4] = operateHelper.getCheckNum(commandBytes);
        
        // This send uses the two-argument sendMessage overload, unlike the control and image
        // frames.
        byte[] bytes = operateHelper.sendMessage(commandBytes, 0);
        return bytes;
    }

    private byte[] sendImageData(byte[] buffData, int layer, int printHeight, int leftPosition) {
    	// The image frame has a 17-byte header, then the dot data, then 1 trailing byte. So a
    	// 1000-byte layer yields a 1018-byte frame.
    	int bugfLen = buffData.length;
    	int lenBytes = 17 + 1 + bugfLen;

        byte[] imageData = new byte[lenBytes];
        imageData[0] = (byte) 0x66;
        
        // The same two-byte length encoding as the RFID frame, used again below for the copy
        // counts, left offset and height.
        byte[] hexResult = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(lenBytes));
        int datalen = lenBytes;
        if (datalen > 255) {
        	imageData[1] = hexResult[1];
        	imageData[2] = hexResult[0];
        } else {
        	imageData[1] = hexResult[0];
        	imageData[2] = (byte) 0x00;
        }
        imageData[3] = (byte) 0x1B;

        int printQuality = operateHelper.getDarkness();
        // Byte 4 keeps the darkness in its low 5 bits, or 31 when darkness is zero or negative.
        // Example: darkness 40 gives 40 & 0x1F = 8.
        int protocol = 31;
        if (printQuality > 0)
            protocol = 0x1F & printQuality;

        int labelTearDis = operateHelper.getDdfGap();

        // 间隙纸间歇纸
        if (labelTearDis < 0) {
            // With a negative tear gap, the top three bits follow the clearance type: blackmark
            // sets bit 6, translucent sets none, ddf sets bit 5, and any other type sets bits 5 to
            // 7.
            switch (operateHelper.getLabelClearanceType()) {
                case blackmark: // 黑标
                    protocol = protocol | 0b01000000;
                    break;
                case translucent: // 透光
                    break;
				case ddf:
                    protocol = protocol | 0b00100000;
                    break;
				default:
                    protocol = protocol | 0b11100000;
                    break;
            }
        }
        else {
            // Any tear gap of zero or more sets bit 5 whatever the clearance type is.
            protocol = protocol | 0b00100000;
        }
        imageData[4] = (byte) protocol;

        // 走纸切纸
    	int motorCut = operateHelper.getLabelCutType();
        // Byte 5 takes the low 3 bits of the cut type, or 0b111 when the cut type is negative.
        if (motorCut >= 0)
            protocol = motorCut & 0b111;
        else
            protocol = 0b111;// 标签打完归位

        // 间隙纸走纸方式，保存方式，切纸
        protocol = (protocol & 0b111) | (operateHelper.getLabelSaveType().getValue() << 3) & 0b11000;

        // Because & binds tighter than |, the save type lands in bits 3 and 4 only. Example: cut 2
        // and save value 1 give 2 | 8 = 10.
        imageData[5] = (byte) protocol;

        // The total is labels times copies. For example, 3 labels with 2 copies each gives 6, sent
        // in bytes 6 and 7.
        int printNum = operateHelper.getPrintListCount() * operateHelper.getPrintCounts();
        hexResult = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printNum));
        int datalenc = printNum;
        if (datalenc > 255) {
        	imageData[6] = hexResult[1];
        	imageData[7] = hexResult[0];
        } else {
        	imageData[6] = hexResult[0];
        	imageData[7] = (byte) 0x00;
        }

        // The running copy number set in run just before this frame is built is sent in bytes 8
        // and 9.
        int printNumCur = operateHelper.getCurrPrintNum();
        hexResult = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printNumCur));
        int datalenp = printNumCur;
        if (datalenp > 255) {
        	imageData[8] = hexResult[1];
        	imageData[9] = hexResult[0];
        } else {
        	imageData[8] = hexResult[0];
        	imageData[9] = (byte) 0x00;
        }

        imageData[10] = (byte) 0x01;
        
        hexResult = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(leftPosition));
        datalen = leftPosition;
        if (datalen > 255) {
        	imageData[11] = hexResult[1];
            imageData[12] = hexResult[0];
        } else {
        	imageData[11] = hexResult[0];
            imageData[12] = (byte) 0x00;
        }
        
        hexResult = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(printHeight));
        datalen = printHeight;
        if (datalen > 255) {
        	imageData[13] = hexResult[1];
            imageData[14] = hexResult[0];
        } else {
        	imageData[13] = hexResult[0];
        	imageData[14] = (byte) 0x00;
        }
        // The layer index keeps only its low 8 bits.
        imageData[15] = (byte) (0xFF & layer);
        imageData[16] = (byte) 0x00;

        // The dot data is copied from index 17 onward. The last slot stays zero until getCheckNum
        // fills it from the whole frame.
        int startI = 17;
        for (byte buff : buffData) {
        	imageData[startI] = buff;
        	startI++;
        }

        imageData[imageData.length - 1] = operateHelper.getCheckNum(imageData);

        byte[] bytes = operateHelper.sendMessage(imageData, 0, true, 10000);
        return bytes;
    }

    /**
     * Polls the printer until it stops answering resend, pause, error or wait. On each pass it
     * honours requested pause or cancel, pushes app-side pause or resume changes to the printer,
     * sends a search, and turns the reply into callbacks and progress text. It leaves its outcome
     * in responseResult for run to inspect.
     */
    private void handleResponses() {
    	// 假如异常退出返回
    	if (responseResult.responseType == ResponseType.exit) return;

    	// 假如返回异常
    	if (responseResult.responseType == ResponseType.resnull) responseResult.responseType = ResponseType.resend;

    	// Holds the last error code already reported, so a code that stays the same across polls
    	// is called back only once.
    	int resError = 0;
    	while (responseResult.responseType == ResponseType.resend
    		|| responseResult.responseType == ResponseType.pause
    		|| responseResult.responseType == ResponseType.error
    		|| responseResult.responseType == ResponseType.wait) {
            // A stop request returns with the reply left as it was, so run's own stop check
            // handles the cancel.
            if (operateHelper.isStopPrintThread()) return;

        	// 停止打印，终止打印
            if (responseResult.requestType == RequestType.pause) responseResult.responseType = ResponseType.pause;
            // A cancel request becomes exit, which makes run report -1 and end the job.
            if (responseResult.requestType == RequestType.cancel) {
            	responseResult.responseType = ResponseType.exit;
            	return;
            }

            // 请求暂停，发暂停指令
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                // The auto-pause flag is set before sending, so the pause frame goes out only once
                // per app-side pause and not on every poll.
                operateHelper.setPrinterAutoPause(true);

            	responseResult.responseType = ResponseType.resend;
            	while (responseResult.responseType == ResponseType.resend) {
            		// 停止打印, 一直获取到回复暂停为止
                    responseResult = parsingResponseByteArray(sendCommand(PrintCommand.pause));
            	}
            }

            // 发恢复打印
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                // Resuming clears the flag and resends restore until the reply is no longer
                // resend. resError is reset so that a later error code is reported afresh.
                operateHelper.setPrinterAutoPause(false);

            	responseResult.responseType = ResponseType.resend;
                while (responseResult.responseType == ResponseType.resend) {
                    // 恢复打印, 一直获取到回复成功为止
                    responseResult = parsingResponseByteArray(sendCommand(PrintCommand.restore));
                }
                resError = 0;
            }

            // 发查询打印信息
            responseResult = parsingResponseByteArray(sendCommand(PrintCommand.search));

            // An error reply marks the printer as auto-paused, so the next success can trigger a
            // restore callback.
            if (responseResult.responseType == ResponseType.error) operateHelper.setPrinterAutoPause(true);

            // 卡纸，缺色带，暂停或修复时
            if (responseResult.responseType == ResponseType.pause) {
                // The pause callback fires only when neither the app nor an earlier poll has
                // already paused, so a printer-side pause is reported once.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Pause);
                }
                operateHelper.setPrinterAutoPause(true);
            }

            // 打印机恢复正常时，如程序仍处于暂停状态则回调恢复
            if (responseResult.responseType == ResponseType.success) {
                // A success while both pause flags are set means the printer has recovered by
                // itself, so a restore callback is sent.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_Restore);
                }
                operateHelper.setPrinterAutoPause(false);
                resError = 0;
            }

            // 打印机错误返回，回调错误码并改变进度条显示状态
            if (resError != responseResult.reError) {
                // Any change of error code is handled here. A nonzero code is passed to the
                // callback, and a change back to zero restores the normal progress text.
                resError = responseResult.reError;

                if (resError != 0) {
                	operateHelper.callbackPrinterOperateInterface(resError);
                } else {
                	if (operateHelper.isPausePrintThread()) {
        				ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
        				ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
					} else {
						ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
						ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
					}
        			ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
        			ixvodorPrinterAsyncProgress.showIntro = "";
                }
            }
	    }
    }

    @Override
    public void run() {
    	// The early checks return 777 on a stop request, and other connection problems return
    	// their own error codes. Each copy sent yields 999, and the end of the job yields 0. Any
    	// exception is turned into OperateError.
    	try {
	        // 判断打印机是否连接中
	    	int checkConnectCount = 0;
	        // Waits up to 10 polls of 100 ms, about one second, for the connection.
	        while (!operateHelper.isConnected() && checkConnectCount < 10) {
	        	if (operateHelper.isStopPrintThread()) {
	            	System.out.println("程序请求取消打印操作！");
	            	operateHelper.callbackPrinterOperateInterface(777);
	        		return;
				}
	        	
	        	checkConnectCount++;
	        	try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        // Reaching the limit counts as a failed connection, even if it was raised on the last
	        // poll.
	        if (checkConnectCount >= 10) {
	        	System.out.println("打印机连接异常！");
            	operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Check_Connect_Error);
        		return;
	        }

	    	// 等待检测延时
	        while (operateHelper.isCheckingConnection()) {
	    		// 检测是否停止
	            if (operateHelper.isStopPrintThread()) {
	            	System.out.println("程序请求取消打印操作！");
	            	operateHelper.callbackPrinterOperateInterface(777);
	        		return;
				}
	        	try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        
	        // A busy serial port ends the job before any frame is sent.
	        if (operateHelper.isSerialWorking()) {
	        	System.out.println("打印机串口被占用！");
            	operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Printer_SerialPort_Busy_Error);
        		return;
	        }
	
	        // 等待点阵生成线程的名单数为大于0
	        while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
	            if (operateHelper.isStopPrintThread()) {
	            	System.out.println("程序请求取消打印操作！");
	            	operateHelper.callbackPrinterOperateInterface(777);
	        		return;
				}
	
			// While nothing is queued, the progress display shows the waiting state, refreshed
			// every 5 ms.
			ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
			ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
			ixvodorPrinterAsyncProgress.showRemark = "";
			ixvodorPrinterAsyncProgress.showIntro = "";
	    	try {
	        	Thread.sleep(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        }
	
	    	// 假如打印机没有恢复，发送恢复指令
	    	// 发送指令数据到指定串口
	        while (responseResult.responseType == ResponseType.resend) {
	        	// Restore is resent only while the shared reply holds resend. A stop request can
	        	// still end the job before printing starts.
	        	if (operateHelper.isStopPrintThread()) {
	            	System.out.println("程序请求取消打印操作！");
	            	operateHelper.callbackPrinterOperateInterface(777);
	        		return;
				}
	        	
	            // 发送恢复指令
	            responseResult = parsingResponseByteArray(sendCommand(PrintCommand.restore));
	        }

			// 假如没有显示进度按钮，显示进度按钮
	    	if (!operateHelper.isHiddenPrintButton()) {
	    		// The progress button is drawn only when it is not hidden, in its paused or
	    		// running form.
	    		ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
	    	}

	       	// 循环开始发送字节指令到打印机
	        for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
	            // 打印张时，重复打印判定
	        	loop1 : for (int j = 1; j <= operateHelper.getPrintCounts(); j++) {
					//每次开始发送指令前，需要处理对应的指令
		            handleResponses();
		            // Exit comes from a requested cancel. Resnull is handled here too, but
		            // handleResponses turns it into resend on entry, so the resnull branch rarely
		            // applies.
		            if (responseResult.responseType == ResponseType.exit
		            	|| responseResult.responseType == ResponseType.resnull) {
		            	if (responseResult.responseType == ResponseType.resnull) {
			            	System.out.println("打印机无应答！");
		            	} else {
			            	System.out.println("打印机请求取消打印操作！");
		            	}
		            	operateHelper.callbackPrinterOperateInterface(-1);
		        		return;
				    }
					
		            if (operateHelper.isStopPrintThread()) {
		            	System.out.println("程序请求取消打印操作！");
		            	// A cancel frame is sent only if at least one copy has already been sent.
		            	if (operateHelper.getSendPrintNum() > 0) this.sendCancelUntilDone();
		            	operateHelper.callbackPrinterOperateInterface(777);
		        		return;
					}
	
	        		responseResult.responseType = ResponseType.resend;
	        		// This is a one-based copy number across all labels. Example: 2 copies per
	        		// label, label i = 1, copy j = 2 gives 2 * 1 + 2 = 4.
	        		operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + j);
		            // The progress button is hidden on the final copy, but only when no pause is
		            // active.
		            if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
		            	// 隐藏进度按钮
						ixvodorPrinterAsyncProgress.hiddenProgressButton();
		            }
	
		            // 等待点阵生成线程生成数据
		            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
		                // Stop requests, and a producer thread that has stopped, are both checked
		                // on each 5 ms wait, so the job cannot hang on an empty queue.
		                if (operateHelper.isStopPrintThread()) {
			            	System.out.println("程序请求取消打印操作！");
			            	if (operateHelper.getSendPrintNum() > 0) this.sendCancelUntilDone();
			            	operateHelper.callbackPrinterOperateInterface(777);
		            		return;
						}
		                // 判断图片列表线程是否运行中，停止后异常退出
		            	if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
			            	System.out.println("点阵生成线程已终止，异常退出！");
			            	if (operateHelper.getSendPrintNum() > 0) this.sendCancelUntilDone();
			            	operateHelper.callbackPrinterOperateInterface(-1);
			            	return;
		            	}

		    			ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
		    			ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
		    			ixvodorPrinterAsyncProgress.showRemark = "";
		    			ixvodorPrinterAsyncProgress.showIntro = "";
		            	try {
		                	Thread.sleep(5);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		            }

			        boolean hasImgData = true;
			        // An RFID printer can go ahead with RFID data alone; any other printer needs
			        // dot data.
			        if (operateHelper.isRFIDPrinter()) {
			        	if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
			        		hasImgData = false;
			        	}
			        } else {
			        	if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
		        			hasImgData = false;
		        		}
			        }
			        // 假如没有打印内容，打印异常
			        if (!hasImgData) {
		            	System.out.println("无打印内容！");
		            	if (operateHelper.getSendPrintNum() > 0) this.sendCancelUntilDone();
		            	operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.No_Printing_Content);
		        		return;
			        }
		            System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
	
			        if (operateHelper.isPausePrintThread()) {
		    			ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
		    			ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
			        } else {
		    			ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
		    			ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
			        }
					ixvodorPrinterAsyncProgress.showRemark = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.totalCount);
					ixvodorPrinterAsyncProgress.showIntro = "";
	            	
					// Only the head entries of the RFID lists are used, matching the head of the
					// dot-array list. All of them are removed together after the label's copies
					// are done.
					if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
						String rfid = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
						// 发送RFID数据
						if (!rfid.isEmpty()) {
							// Missing location or byte-type entries fall back to EPC and
							// single-byte.
							ixvodorPrinterOperateAPI.RFIDStorageLocation rfidLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
							if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
								rfidLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
							}
							
							ixvodorPrinterOperateAPI.RFIDStorageByteType rfidByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
							if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
								rfidByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
							}
							
							// 假如RFID为双字节类型，却发送单字节类型内容，则作异常处理提示
							if (rfidByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
								// Double-byte content must be hex digits only; anything else
								// cancels the job with Print_Rfid_Error.
								boolean isHexadecimal = rfid.matches("^[A-Fa-f0-9]+$");
								if (!isHexadecimal) {
									System.out.println("RFID内容（" + rfid + "），不符合双字节类型存储规则！");
					            	if (operateHelper.getSendPrintNum() > 0) this.sendCancelUntilDone();
					            	operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.Print_Rfid_Error);
					        		return;
								}
								
								//假如为不规则16进制，则补一个0
								if (rfid.length() % 2 != 0) {
									// Example: "ABC" becomes "ABC0", which is then parsed as the
									// bytes 0xAB and 0xC0.
									rfid += "0";
								}
							}
							
							byte[] rfidBytes = null;
							switch (rfidByteType) {
								case double_byte:
									// Each pair of hex characters forms one byte, so the string
									// length is always even here.
									rfidBytes = new byte[rfid.length() / 2];
						    		for (int charIndex = 0; charIndex < rfid.length(); charIndex += 2) {
						    			char hch = rfid.charAt(charIndex);
						    			char lch = rfid.charAt(charIndex + 1);
						    			rfidBytes[charIndex / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(hch, lch);
						    		}
									break;
		
								case single_byte:
								default:
									// The helper's hex text is cut at 256 characters, which caps
									// the payload at 128 bytes.
									String hexString = ixvodorPrinterByteHelper.toHexString(rfid);
									if (!hexString.isEmpty()) {
										//假如字符数量超过256，截取
										if (hexString.length() > 256) hexString = hexString.substring(0, 256);
										rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(hexString);
									}
									break;
							}
							
							if (rfidBytes != null) {
								// 字节数为奇数时补0
								byte[] dataBytes = rfidBytes;
								// Payloads with an odd byte count get one zero byte appended.
								// Example: 3 bytes become 4.
								if (rfidBytes.length % 2 != 0) {
									dataBytes = new byte[rfidBytes.length + 1];
						    		System.arraycopy(rfidBytes, 0, dataBytes, 0, rfidBytes.length);
						    		dataBytes[dataBytes.length - 1] = 0;
								}
		
			        			ArrayList<byte[]> rfidList = new ArrayList<byte[]>();
			        			rfidList.add(dataBytes);
			        			
			        			ResponseType reType = ResponseType.resend;
			        			// The RFID frame is resent while the reply is resend. Other
			        			// replies fall through to the checks below.
			        			while (reType == ResponseType.resend) {
			        				responseResult = parsingResponseByteArray(sendRfidData(rfidList, rfidLocation));
			        				reType = responseResult.responseType;
			        			}
			        			// Decrementing j before continue loop1 repeats the same copy,
			        			// because the loop's j++ restores it. Example: a failure at j = 2
			        			// sets j = 1, which becomes 2 again.
			        			if (reType == ResponseType.resnull
			        				|| reType == ResponseType.error
			        				|| reType == ResponseType.reprint) {
			        				//当前点阵数据，没有发送成功，需要重来
									j--;
									continue loop1;
					            }
			        			// 执行后需要重新设定为继续状态，改为恢复打印，后续如有异常则按照监听处理
			        			responseResult.responseType = ResponseType.resend;
							}
						}
					}
		
					// The head entry holds this label's layers. Its frames all reuse one left
					// offset.
					ArrayList<ixvodorPrinterByteArrayHelper> buffDataList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
		            if (buffDataList != null && buffDataList.size() > 0) {
		            	float verticalScale = CreateWDDotArray.verticalScale;
		            	// Directions 0 and 2 take the rectangle's second value, and other
		            	// directions take its first; the value is then scaled by verticalScale.
		            	int leftPosition = ixvodorPrinterManager.MathFloat((float) (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2 ? operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] : operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0]) * verticalScale);
	
			        	boolean exitFlag = false;
		            	for (int k = 0; k < buffDataList.size(); k++) {
		            		ixvodorPrinterByteArrayHelper buffData = buffDataList.get(k);
		            		// Layers count down to 0. With 3 buffers, k = 0, 1, 2 send layers 2,
		            		// 1, 0, so layer 0 always goes last.
		            		int layer = buffDataList.size() - k - 1;
	
		    	            // 发送指令数据到指定串口
		    	            while (responseResult.responseType == ResponseType.resend) {
		    	                // 发送点阵数据, 直到回复不为resend为止
			        			responseResult = parsingResponseByteArray(sendImageData(buffData.getByteArray(), layer, buffData.getHeight(), leftPosition));
		    	            }
	
		    	            // While the printer asks to wait, it is polled with search, and a
		    	            // resend reply is treated as still waiting.
		    	            while (responseResult.responseType == ResponseType.wait) {
		    	            	responseResult = parsingResponseByteArray(sendCommand(PrintCommand.search));
		    	            	if (responseResult.responseType == ResponseType.resend) {
		    	            		responseResult.responseType = ResponseType.wait;
		    	            	}
		    	            }
	
	    			        // An exit reply does not stop the layer loop. It is only recorded, and
	    			        // acted on once this copy is counted as sent.
	    			        if (responseResult.responseType == ResponseType.exit) {
	    			        	exitFlag = true;
	    			        }
	
		    	            // 假如打印串口发生异常，直接结束
		    	            if (responseResult.responseType == ResponseType.resnull) {
		    	            	operateHelper.callbackPrinterOperateInterface(-1);
				        		return;
					        }
	
		    	            // A failed layer breaks out of the layer loop with j already
		    	            // decremented. The check after the loop then repeats the whole copy
		    	            // from its first layer.
		    	            if (responseResult.responseType == ResponseType.resnull
			        			|| responseResult.responseType == ResponseType.error
				        		|| responseResult.responseType == ResponseType.reprint) {
		    	            	// 当前点阵数据，没有发送成功，需要重来
								j--;
		    				    break;
					        }
		    	            // 执行后需要重新设定为继续状态，改为恢复打印，后续如有异常则按照监听处理
		    	            responseResult.responseType = ResponseType.resend;
	
		            	}
		            	
		            	//假如串口发生异常，直接结束
		            	if (responseResult.responseType == ResponseType.resnull) {
	            			operateHelper.callbackPrinterOperateInterface(-1);
			        		return;
		            	}
	
	            		// This reply is still set only when a layer failed, because each
	            		// successful layer resets it to resend.
	            		if (responseResult.responseType == ResponseType.resnull
		        			|| responseResult.responseType == ResponseType.error
			        		|| responseResult.responseType == ResponseType.reprint) {
		    			    continue loop1;
		    	        }
	
	    	            // 更新已发送张数
	    	            operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + j);
	    	            
						// The sent count uses the same formula as the current number, so the two
						// match once a copy completes.
						System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
						// Code 999 is reported once for every copy that is fully sent.
						operateHelper.callbackPrinterOperateInterface(999);
	
	    	            // An exit reply before the last copy cancels the rest and reports -1. An
	    	            // exit on the last copy just ends the loop.
	    	            if (exitFlag && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
					    	System.out.println("打印机请求取消打印操作！");
					    	this.sendCancelUntilDone();
				        	operateHelper.callbackPrinterOperateInterface(-1);
			        		return;
						}
		            }
				}
				
				// 把打印列表移除
				if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
				// 把rfid数据移除
				if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
				// These removals and the decrement below consume one queued label from the
				// producer's lists. They run only after all of its copies, so the head entries
				// stay matched.
				if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
				if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
	    		// 减少一条已处理的打印信息
	            operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
	        }
	
	        // Code 0 is reached only when every label and copy has been sent without an early
	        // return.
	        operateHelper.callbackPrinterOperateInterface(0);
	        System.out.println("打印操作完成！");
	    } catch (Exception e) {
	    	System.out.println("发送打印操作指令异常，原因："+ e.getMessage());
	        // Any unchecked exception, such as an index past the end of the rectangle list, ends
	        // the job with this single error code.
	        operateHelper.callbackPrinterOperateInterface(ixvodorPrinterOperateHelper.OperateError);
		}
    }
}
